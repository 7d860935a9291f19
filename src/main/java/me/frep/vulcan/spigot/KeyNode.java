package me.frep.vulcan.spigot;

/**
 * A node in a chain. Appending adds the new node at the tail.
 */
public interface KeyNode {

    void append(KeyNode newNode);

    long apply(long hash);

    int[] getTable();

    boolean isAfter(KeyNode other);

    void setTimestamp(long newTimestamp);
}
