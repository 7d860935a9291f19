// Replacement for the PacketEvents library's wrapper of the client's flying packets (location null where the packet has none).
package com.github.retrooper.packetevents.wrapper.play.client;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.util.Vector3d;

public class WrapperPlayClientPlayerFlying {

    private final Vector3d location;
    private final boolean onGround;

    public WrapperPlayClientPlayerFlying(Vector3d location, boolean onGround) {
        this.location = location;
        this.onGround = onGround;
    }

    /**
     * Copies the host's wrapper; PacketEvents reads packet bytes.
     */
    public WrapperPlayClientPlayerFlying(PacketReceiveEvent event) {
        this(((WrapperPlayClientPlayerFlying) event.getLastUsedWrapper()).location,
                ((WrapperPlayClientPlayerFlying) event.getLastUsedWrapper()).onGround);
    }

    public Vector3d getLocation() {
        return location;
    }

    public boolean isOnGround() {
        return onGround;
    }
}
