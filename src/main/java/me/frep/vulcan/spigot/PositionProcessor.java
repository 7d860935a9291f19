package me.frep.vulcan.spigot;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerFlying;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientVehicleMove;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;

/**
 * Per-player movement state built from flying and vehicle packets. Every "ticks" count is a count
 * of those packets.
 */
public class PositionProcessor {

    public static final Set<PacketType.Play.Client> FLYING = EnumSet.of(PacketType.Play.Client.PLAYER_FLYING,
            PacketType.Play.Client.PLAYER_POSITION, PacketType.Play.Client.PLAYER_ROTATION,
            PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION);
    /**
     * The subset of FLYING that carries a position.
     */
    public static final Set<PacketType.Play.Client> MOVEMENT = EnumSet.of(PacketType.Play.Client.PLAYER_POSITION,
            PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION);

    private final PlayerData data;
    private double y, deltaY;
    private int vehicleTicks;
    // Ticks since each of these last happened; a new player has seen none of them for long
    private int sinceTeleportTicks = 1000, sinceVelocityTicks = 1000, sinceIceTicks = 1000;
    private int sinceLiquidTicks = 1000, sinceClimbableTicks = 1000;
    int sinceServerPositionTicks = 1000;
    private boolean inWater, inAir;
    boolean nearWeb, nearSlab, nearStairs, nearTrapdoor, collidingVertically;
    PlayerTeleportEvent.TeleportCause teleportCause;
    // Milliseconds between the last flying or vehicle packet and the one before
    long flyingDelay = Long.MAX_VALUE;
    private long lastFlying;

    PositionProcessor(PlayerData data) {
        this.data = data;
    }

    void handle(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        if (!FLYING.contains(type) && type != PacketType.Play.Client.VEHICLE_MOVE) {
            return;
        }
        Player player = data.getPlayer(new Object[0]);
        // These counters advance on every flying or vehicle packet, rotation-only ones included.
        sinceTeleportTicks++;
        sinceVelocityTicks++;
        sinceIceTicks++;
        sinceLiquidTicks++;
        sinceClimbableTicks++;
        sinceServerPositionTicks++;
        // Counts consecutive packets while riding, and drops to 0 on any packet sent while not
        // riding.
        vehicleTicks = player.getVehicle() != null ? vehicleTicks + 1 : 0;
        // This is measured across flying and vehicle packets together.
        flyingDelay = event.getTimestamp() - lastFlying;
        lastFlying = event.getTimestamp();

        if (MOVEMENT.contains(type)) {
            WrapperPlayClientPlayerFlying wrapper = new WrapperPlayClientPlayerFlying(event);
            move(player.getWorld(), wrapper.getLocation().getX(), wrapper.getLocation().getY(), wrapper.getLocation().getZ());
        } else if (type == PacketType.Play.Client.VEHICLE_MOVE && player.getVehicle() != null) {
            WrapperPlayClientVehicleMove wrapper = new WrapperPlayClientVehicleMove(event);
            move(player.getWorld(), wrapper.getPosition().getX(), wrapper.getPosition().getY(), wrapper.getPosition().getZ());
        }
    }

    void handleSend(PacketSendEvent event) {
        if (event.getPacketType() == PacketType.Play.Server.PLAYER_POSITION_AND_LOOK) {
            // Sent packets move no counter except this one.
            sinceServerPositionTicks = 0;
        }
    }

    void handleEvent(Event event) {
        if (event instanceof PlayerTeleportEvent teleport) {
            sinceTeleportTicks = 0;
            // A velocity event leaves teleportCause as it was.
            teleportCause = teleport.getCause();
        } else if (event instanceof PlayerVelocityEvent) {
            sinceVelocityTicks = 0;
        }
    }

    // Reads the blocks around the player's box, from half a block below the feet to the row above the head
    private void move(World world, double x, double newY, double z) {
        deltaY = newY - y;
        y = newY;
        boolean air = true, water = false, liquid = false, ice = false, climbable = false;
        // These flags describe only the latest position. The since counters keep the last time a
        // block was seen.
        nearWeb = nearSlab = nearStairs = nearTrapdoor = collidingVertically = false;
        // At y = 64.0, rows 63 to 66 are read: floor(63.5) = 63 and floor(65.8) + 1 = 66.
        int bottom = floor(newY - 0.5), top = floor(newY + 1.8) + 1;
        // The box is 0.6 wide. At x = 10.1 columns 9 and 10 are read, and at x = 10.5 only column
        // 10.
        for (int blockX = floor(x - 0.3); blockX <= floor(x + 0.3); blockX++) {
            for (int blockZ = floor(z - 0.3); blockZ <= floor(z + 0.3); blockZ++) {
                for (int blockY = bottom; blockY <= top; blockY++) {
                    Material type = world.getBlockAt(blockX, blockY, blockZ).getType();
                    String name = type.name();
                    boolean fluid = name.equals("WATER") || name.equals("LAVA");
                    // This stays true only when every block read is air.
                    air &= type.isAir();
                    water |= name.equals("WATER");
                    liquid |= fluid;
                    // Ice counts only in the bottom row, matched by any material name containing
                    // ICE.
                    ice |= blockY == bottom && name.contains("ICE");
                    climbable |= name.equals("LADDER") || name.equals("VINE");
                    nearWeb |= name.contains("WEB");
                    nearSlab |= name.contains("SLAB");
                    nearStairs |= name.contains("STAIRS");
                    nearTrapdoor |= name.contains("TRAPDOOR");
                    // Only the top row counts here. Any non-air block that is not water or lava
                    // sets it.
                    collidingVertically |= blockY == top && !type.isAir() && !fluid;
                }
            }
        }
        inAir = air;
        inWater = water;
        if (ice) {
            sinceIceTicks = 0;
        }
        if (liquid) {
            sinceLiquidTicks = 0;
        }
        if (climbable) {
            sinceClimbableTicks = 0;
        }
    }

    private static int floor(double value) {
        // Flooring before the cast rounds negatives down, so -0.3 gives -1, not 0.
        return (int) Math.floor(value);
    }

    public double getY(Object[] args) {
        return y;
    }

    public double getDeltaY(Object[] args) {
        return deltaY;
    }

    public int getVehicleTicks(Object[] args) {
        return vehicleTicks;
    }

    public int getSinceTeleportTicks(Object[] args) {
        return sinceTeleportTicks;
    }

    public int getSinceVelocityTicks(Object[] args) {
        return sinceVelocityTicks;
    }

    public int getSinceIceTicks(Object[] args) {
        return sinceIceTicks;
    }

    public int getSinceLiquidTicks(Object[] args) {
        return sinceLiquidTicks;
    }

    public int getSinceClimbableTicks(Object[] args) {
        return sinceClimbableTicks;
    }

    public boolean isInWater(Object[] args) {
        return inWater;
    }

    public boolean isInAir(Object[] args) {
        return inAir;
    }
}
