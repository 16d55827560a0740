package model;

import java.util.ArrayList;
import java.util.List;

import result.ResultItem;

/**
 * The stack of result pages, the newest on top.
 */
public class ResultCache {
    private final List<List<ResultItem>> pages = new ArrayList<>();

    public void push(List<ResultItem> page) {
        pages.add(page);
    }

    /**
     * Drops the top page and returns the page below it, or null when none is left.
     */
    public List<ResultItem> pop() {
        if (!pages.isEmpty()) {
            pages.remove(pages.size() - 1);
        }
        return peek();
    }

    public List<ResultItem> peek() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public int size() {
        return pages.size();
    }

    /** The word looked up on the top page, or null when there is no page. */
    public Word getCurrentEntry() {
        List<ResultItem> page = peek();
        // The first item's entry is taken; an empty page counts as no word.
        return page == null || page.isEmpty() ? null : page.get(0).getEntry();
    }
}
