package me.frep.vulcan.spigot;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class KeyRegistry {

    static final int[] sharedTable = new int[64];

    // The chains that are live: registered when made, released on reset
    private static final Set<KeyNode> chains = ConcurrentHashMap.newKeySet();

    private KeyRegistry() {
    }

    static void register(final KeyNode node) {
        chains.add(node);
    }

    static void release(final KeyNode node) {
        chains.remove(node);
    }

    /**
     * VulcanKeys creates the entry on first use, so this never returns null. Repeated calls with
     * one hash return the same node.
     */
    static KeyNode lookup(final long hash) {
        return VulcanKeys.forKey(hash);
    }
}
