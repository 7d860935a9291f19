// Replacement for the PacketEvents library's event about one packet of one player: its type, the wrapper the
// host built from its fields (read back through the wrapper's event constructor) and the host's time stamp.
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;

public abstract class ProtocolPacketEvent extends PacketEvent {

    private final PacketTypeCommon packetType;
    private final Object player;
    private final Object lastUsedWrapper;
    private final long timestamp;

    protected ProtocolPacketEvent(PacketTypeCommon packetType, Object player, Object lastUsedWrapper, long timestamp) {
        this.packetType = packetType;
        this.player = player;
        this.lastUsedWrapper = lastUsedWrapper;
        this.timestamp = timestamp;
    }

    public PacketTypeCommon getPacketType() {
        return packetType;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPlayer() {
        return (T) player;
    }

    public Object getLastUsedWrapper() {
        return lastUsedWrapper;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
