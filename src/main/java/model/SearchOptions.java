package model;

/**
 * How stored words are searched: a name prefix and an order. The two flags are taken from the
 * callers as they pass them and are not read here.
 */
public class SearchOptions {
    /**
     * ALL sorts like DATE_DOWN in DbHelper: newest first.
     */
    public enum SortOrder { DATE_DOWN, NAME_UP, ALL }

    private final String query;
    private final SortOrder order;

    /**
     * reverse and distinct are accepted but not stored.
     */
    public SearchOptions(String query, SortOrder order, boolean reverse, boolean distinct) {
        this.query = query;
        this.order = order;
    }

    public String getQuery() {
        return query;
    }

    public SortOrder getOrder() {
        return order;
    }
}
