// Stand-in for the Bukkit API's entity: id, place in the stand-in world, vehicle and gravity.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;

public class Entity {

    private final int entityId;
    private final World world;
    private double x, y, z;
    private Entity vehicle;
    private boolean gravity = true;

    public Entity(int entityId, World world) {
        this.entityId = entityId;
        this.world = world;
    }

    public int getEntityId() {
        return entityId;
    }

    public World getWorld() {
        return world;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /**
     * Always true here; Bukkit's addPassenger can refuse and return false.
     */
    public boolean addPassenger(Entity passenger) {
        passenger.vehicle = this;
        return true;
    }

    public boolean leaveVehicle() {
        boolean riding = vehicle != null;
        vehicle = null;
        return riding;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public List<Entity> getNearbyEntities(double dx, double dy, double dz) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            if (entity != this && Math.abs(entity.x - x) <= dx && Math.abs(entity.y - y) <= dy && Math.abs(entity.z - z) <= dz) {
                nearby.add(entity);
            }
        }
        return nearby;
    }
}
