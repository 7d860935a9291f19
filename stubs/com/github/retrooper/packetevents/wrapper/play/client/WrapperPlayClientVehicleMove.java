// Replacement for the PacketEvents library's wrapper of the client's vehicle-move packet.
package com.github.retrooper.packetevents.wrapper.play.client;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.util.Vector3d;

public class WrapperPlayClientVehicleMove {

    private final Vector3d position;

    public WrapperPlayClientVehicleMove(Vector3d position) {
        this.position = position;
    }

    public WrapperPlayClientVehicleMove(PacketReceiveEvent event) {
        this(((WrapperPlayClientVehicleMove) event.getLastUsedWrapper()).position);
    }

    public Vector3d getPosition() {
        return position;
    }
}
