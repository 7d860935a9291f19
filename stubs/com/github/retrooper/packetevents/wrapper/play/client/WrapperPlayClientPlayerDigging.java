// Replacement for the PacketEvents library's wrapper of the client's digging packet.
package com.github.retrooper.packetevents.wrapper.play.client;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.player.DiggingAction;

public class WrapperPlayClientPlayerDigging {

    private final DiggingAction action;

    public WrapperPlayClientPlayerDigging(DiggingAction action) {
        this.action = action;
    }

    public WrapperPlayClientPlayerDigging(PacketReceiveEvent event) {
        this(((WrapperPlayClientPlayerDigging) event.getLastUsedWrapper()).action);
    }

    public DiggingAction getAction() {
        return action;
    }
}
