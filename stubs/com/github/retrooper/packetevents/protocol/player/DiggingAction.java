// Replacement for the PacketEvents library's digging actions.
package com.github.retrooper.packetevents.protocol.player;

public enum DiggingAction {
    START_DIGGING, CANCELLED_DIGGING, FINISHED_DIGGING
}
