/*
 * Thread-safe, append-only list of visited page URLs in visit order; getPages returns a copy so
 * callers can iterate without holding the lock.
 */
package core;

import java.util.ArrayList;
import java.util.List;

public class PageTracker {
    private final List<String> pages = new ArrayList<>();

    public synchronized void track(String url) {
        pages.add(url);
    }

    public synchronized List<String> getPages() {
        return new ArrayList<>(pages);
    }
}
