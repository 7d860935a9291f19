// Replacement for the PacketEvents library's listener priorities, in the order listeners are called.
package com.github.retrooper.packetevents.event;

public enum PacketListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
