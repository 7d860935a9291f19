package me.frep.vulcan.spigot;

import java.util.function.Predicate;

import org.bukkit.GameMode;
import org.bukkit.entity.Boat;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

/**
 * Conditions under which a player may be skipped, each tested against the player's current state.
 * Counts are in flying and vehicle packets, not server ticks.
 */
public enum ExemptType {
    AUTOCLICKER(data -> data.getClickProcessor(new Object[0]).digging),
    LIQUID(data -> position(data).getSinceLiquidTicks(new Object[0]) < 5),
    TRAPDOOR(data -> position(data).nearTrapdoor),
    WEB(data -> position(data).nearWeb),
    SLAB(data -> position(data).nearSlab),
    STAIRS(data -> position(data).nearStairs),
    COLLIDING_VERTICALLY(data -> position(data).collidingVertically),
    /**
     * Matches any boat within 2 blocks on each axis, whether ridden or not.
     */
    BOAT(data -> data.getPlayer(new Object[0]).getNearbyEntities(2, 2, 2).stream().anyMatch(Boat.class::isInstance)),
    VEHICLE(data -> data.getPlayer(new Object[0]).getVehicle() != null),
    TELEPORT(data -> position(data).getSinceTeleportTicks(new Object[0]) < 5),
    ENDER_PEARL(data -> teleportedBy(data, TeleportCause.ENDER_PEARL)),
    CHORUS_FRUIT(data -> teleportedBy(data, TeleportCause.CHORUS_FRUIT)),
    SERVER_POSITION(data -> position(data).sinceServerPositionTicks < 5),
    FLIGHT(data -> data.getPlayer(new Object[0]).isFlying()),
    SPECTATOR(data -> data.getPlayer(new Object[0]).getGameMode() == GameMode.SPECTATOR),
    /**
     * Before any flying packet, flyingDelay is Long.MAX_VALUE, so this stays false.
     */
    FAST(data -> position(data).flyingDelay < 25);

    private final Predicate<PlayerData> test;

    ExemptType(Predicate<PlayerData> test) {
        this.test = test;
    }

    public boolean test(PlayerData data) {
        return test.test(data);
    }

    private static PositionProcessor position(PlayerData data) {
        return data.getPositionProcessor(new Object[0]);
    }

    private static boolean teleportedBy(PlayerData data, TeleportCause cause) {
        // This uses a wider window, 20 packets, but only when the last teleport had this cause.
        return position(data).teleportCause == cause && position(data).getSinceTeleportTicks(new Object[0]) < 20;
    }
}
