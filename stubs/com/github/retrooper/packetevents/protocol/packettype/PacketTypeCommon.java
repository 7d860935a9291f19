// Replacement for the PacketEvents library's common type of packet types.
package com.github.retrooper.packetevents.protocol.packettype;

public interface PacketTypeCommon {
}
