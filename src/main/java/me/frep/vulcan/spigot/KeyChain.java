package me.frep.vulcan.spigot;

import java.util.concurrent.ConcurrentHashMap;

public class KeyChain implements KeyNode {
    private static boolean enabled;
    private static KeyChain instance = new KeyChain();
    private ConcurrentHashMap entries = new ConcurrentHashMap<>();
    private KeyNode next;
    private int[] table;
    private long timestamp;

    public KeyChain() {
        // This runs before the table is allocated, so setUp must not read it.
        this.setUp();
        this.table = new int[64];
        table[0] = -63;
        table[1] = -13;
        table[2] = -53;
        table[3] = -13;
        table[4] = -13;
        table[5] = -10;
        table[6] = -32;
        table[7] = -28;
        table[8] = -11;
        table[9] = -3;
        table[10] = -32;
        table[11] = -9;
        table[12] = 3;
        table[13] = -41;
        table[14] = 13;
        table[15] = 10;
        table[16] = 13;
        table[17] = 13;
        table[18] = -5;
        table[19] = 11;
        table[20] = 9;
        table[21] = -13;
        table[22] = -28;
        table[23] = 5;
        table[24] = -37;
        table[25] = -11;
        table[26] = -2;
        table[27] = -20;
        table[28] = 2;
        table[29] = -4;
        table[30] = -29;
        table[31] = -1;
        table[32] = 1;
        table[33] = 4;
        table[34] = 13;
        table[35] = 28;
        table[36] = 11;
        table[37] = -6;
        table[38] = 32;
        table[39] = -21;
        table[40] = -9;
        table[41] = -10;
        table[42] = 32;
        table[43] = 6;
        table[44] = -13;
        table[45] = -1;
        table[46] = 1;
        table[47] = 20;
        table[48] = -4;
        table[49] = 9;
        table[50] = 28;
        table[51] = 10;
        table[52] = 4;
        table[53] = -5;
        table[54] = 41;
        table[55] = 53;
        table[56] = -6;
        table[57] = 13;
        table[58] = 5;
        table[59] = 29;
        table[60] = 21;
        table[61] = 37;
        table[62] = 6;
        table[63] = 63;
        // Registration comes last, so the registry only ever sees a fully filled table.
        KeyRegistry.register(this);
    }

    // Each of these hands on to the module that fills its part of the key tables.
    private void setUp() {
        new VulcanTables().fillTables();
    }

    private void initStrings() {
        new VulcanMappings().initStrings();
    }

    private void populateEntries() {
        new VulcanRegistry().populateEntries();
    }

    static void setEnabled(final boolean enabled) {
        KeyChain.enabled = enabled;
    }

    static KeyNode link(final KeyNode newNode, final KeyNode oldNode) {
        return KeyChain.instance.resolve(newNode, oldNode);
    }

    // Returns the node mapped to newNode (or this one) and maps oldNode to newNode.
    private KeyNode resolve(final KeyNode newNode, final KeyNode oldNode) {
        // The lookup happens before the put, so when newNode equals oldNode it returns the earlier
        // mapping rather than the node itself.
        KeyNode nextNode = (KeyNode) this.entries.get(newNode);
        if (nextNode == null) {
            // An unmapped node resolves to the singleton itself, so the result is never null.
            nextNode = this;
        }
        this.entries.put(oldNode, newNode);
        return nextNode;
    }

    void reset() {
        this.populateEntries();
        KeyRegistry.release(this);
    }

    void refresh() {
        this.initStrings();
    }

    @Override
    public void append(final KeyNode newNode) {
        // This guards only against appending the chain's head to itself. A node already present
        // further down the chain is appended again.
        if (this != newNode) {
            if (this.next == null) {
                this.next = newNode;
            } else {
                this.next.append(newNode);
            }
        }
    }

    @Override
    public long apply(final long hash) {
        final KeyNode nextNode = KeyRegistry.lookup(hash);
        // Only this result is returned. Any result from the rest of the chain is discarded.
        final long result = nextNode.apply(hash);
        final int[] nextTable = nextNode.getTable();
        // Copies all 64 entries, so the target table must hold at least 64 ints or arraycopy
        // throws. The copy runs after nextNode.apply, so that call still sees the target's
        // previous contents.
        System.arraycopy(this.table, 0, nextTable, 0, 64);
        if (this.next != null) {
            this.next.apply(hash);
        }
        return result;
    }

    @Override
    public int[] getTable() {
        // Every KeyChain returns the same registry array, so a copy into it is seen by all of
        // them.
        return KeyRegistry.sharedTable;
    }

    @Override
    public boolean isAfter(final KeyNode other) {
        if (this == other) {
            return true;
        }
        if (other instanceof KeyChain) {
            // Lower or equal identity hashes count as "after". Any other KeyNode type is never
            // after.
            return System.identityHashCode(this) - System.identityHashCode(other) <= 0;
        }
        return false;
    }

    @Override
    public void setTimestamp(final long newTimestamp) {
        this.timestamp = newTimestamp;
    }
}
