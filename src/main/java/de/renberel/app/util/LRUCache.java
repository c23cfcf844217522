package de.renberel.app.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least recently used (LRU) cache
 *
 * @param <T>
 */
public class LRUCache<T> extends LinkedHashMap<String, T> {

    private static final float LOAD_FACTOR = 0.75f;
    private static final long serialVersionUID = 1L;

    private final int cacheSize;

    public LRUCache(int cacheSize) {
        // there are [cacheSize] elements before a resize would happen
        super((int) Math.ceil(cacheSize / LOAD_FACTOR) + 1, LOAD_FACTOR, true);
        this.cacheSize = cacheSize;
    }

    /**
     * @return whether eldest element should be removed
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<String, T> eldest) {
        // Checked after each put, so the cache holds at most cacheSize entries.
        return size() > cacheSize;
    }
}
