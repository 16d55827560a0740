// Stand-in for the dictionary's backup server (the real one can't be had here). It stores a multipart
// upload to POST /dict/setData.php (fields mail, lang, backup_zip) as <folder>/<lang>/<mail>.zip and
// serves it back at GET /dict_backup/<lang>/<mail>.zip, 404 when there is none.
// Run: java stubs/backup/BackupServer.java <port> <folder>
package backup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupServer {
    private static final Pattern FIELD_NAME = Pattern.compile("; name=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dict/setData.php", exchange -> {
            Map<String, byte[]> fields = parseMultipart(exchange);
            String lang = new String(fields.get("lang"), StandardCharsets.UTF_8);
            String mail = new String(fields.get("mail"), StandardCharsets.UTF_8);
            Path file = folder.resolve(lang).resolve(mail + ".zip");
            Files.createDirectories(file.getParent());
            Files.write(file, fields.get("backup_zip"));
            reply(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/dict_backup/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/dict_backup/".length()));
            if (Files.isRegularFile(file)) {
                reply(exchange, 200, Files.readAllBytes(file));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    /** The fields of a multipart/form-data body, each as its raw bytes. */
    private static Map<String, byte[]> parseMultipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> fields = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = FIELD_NAME.matcher(part);
            if (headersEnd > 0 && name.find() && name.start() < headersEnd) {
                String content = part.substring(headersEnd + 4, part.length() - 2);
                fields.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
