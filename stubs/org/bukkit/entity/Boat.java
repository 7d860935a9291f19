// Stand-in for the Bukkit API's boat.
package org.bukkit.entity;

import org.bukkit.World;

public class Boat extends Entity {

    public Boat(int entityId, World world) {
        super(entityId, world);
    }
}
