// Replacement for the PacketEvents library's base packet event.
package com.github.retrooper.packetevents.event;

public abstract class PacketEvent {
}
