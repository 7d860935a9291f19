package me.frep.vulcan.spigot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// One table of 64 ints kept per key; values() is the kept array itself
record VulcanTableStore(int[] values) {

    /**
     * Concurrent, so every caller of one key gets the same single array from any thread.
     */
    private static final Map<Long, VulcanTableStore> tables = new ConcurrentHashMap<>();

    static VulcanTableStore get(final long key) {
        return tables.computeIfAbsent(key, k -> new VulcanTableStore(new int[64]));
    }
}
