package me.frep.vulcan.spigot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One keyed entry per 64-bit key: it answers the value assigned to it and owns that key's table.
 */
public class VulcanKeys implements KeyNode {

    private static final Map<Long, VulcanKeys> entries = new ConcurrentHashMap<>();

    private final long key;
    private long value;
    private KeyNode next;
    private long timestamp;

    private VulcanKeys(final long key) {
        this.key = key;
    }

    static VulcanKeys forKey(final long key) {
        return entries.computeIfAbsent(key, VulcanKeys::new);
    }

    KeyNode link(final KeyNode other) {
        return KeyChain.link(other, this);
    }

    void assign(final long value) {
        this.value = value;
    }

    @Override
    public long apply(final long hash) {
        // The hash is ignored, and the value last assigned is returned.
        return this.value;
    }

    @Override
    public int[] getTable() {
        // The table lives in VulcanTableStore under this key, not in the node.
        return VulcanTableStore.get(this.key).values();
    }

    @Override
    public void append(final KeyNode newNode) {
        // Walks to the tail recursively. A node already in the chain must not be appended again,
        // or the walk never ends.
        if (this.next == null) {
            this.next = newNode;
        } else {
            this.next.append(newNode);
        }
    }

    @Override
    public boolean isAfter(final KeyNode other) {
        // True only for this same node.
        return this == other;
    }

    @Override
    public void setTimestamp(final long newTimestamp) {
        this.timestamp = newTimestamp;
    }
}
