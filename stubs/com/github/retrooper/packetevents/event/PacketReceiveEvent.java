// Replacement for the PacketEvents library's event of a packet the server received.
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;

public class PacketReceiveEvent extends ProtocolPacketEvent {

    public PacketReceiveEvent(PacketTypeCommon packetType, Object player, Object wrapper, long timestamp) {
        super(packetType, player, wrapper, timestamp);
    }
}
