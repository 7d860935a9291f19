// Replacement for the PacketEvents library's position vector.
package com.github.retrooper.packetevents.util;

public class Vector3d {

    private final double x, y, z;

    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
