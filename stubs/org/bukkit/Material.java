// Stand-in for the Bukkit API's block materials: the ones the plugin's block tests tell apart by name.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, STONE, GRASS_BLOCK, WATER, LAVA, ICE, PACKED_ICE, BLUE_ICE, LADDER, VINE, COBWEB,
    STONE_SLAB, OAK_SLAB, STONE_STAIRS, OAK_STAIRS, OAK_TRAPDOOR, IRON_TRAPDOOR;

    public boolean isAir() {
        return name().endsWith("AIR");
    }
}
