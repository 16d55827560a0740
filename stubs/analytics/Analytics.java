// Stand-in for an analytics service (none can be had here): it only writes the screen's opening to the log.
package analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {

    public Analytics(Context context) {
        Log.i("Analytics", "screen opened: " + context.getClass().getSimpleName());
    }
}
