// Replacement for the PacketEvents library's packet listener.
package com.github.retrooper.packetevents.event;

public interface PacketListener {

    default void onPacketReceive(PacketReceiveEvent event) {
    }

    default void onPacketSend(PacketSendEvent event) {
    }
}
