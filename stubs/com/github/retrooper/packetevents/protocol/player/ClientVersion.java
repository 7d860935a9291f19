// Replacement for the PacketEvents library's client versions, oldest first.
package com.github.retrooper.packetevents.protocol.player;

public enum ClientVersion {
    V_1_8, V_1_9, V_1_12_2, V_1_16_5, V_1_20_4, V_1_21, V_1_21_2, V_1_21_4;

    public boolean isOlderThan(ClientVersion other) {
        return compareTo(other) < 0;
    }

    public boolean isNewerThanOrEquals(ClientVersion other) {
        return compareTo(other) >= 0;
    }
}
