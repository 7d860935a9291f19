package me.frep.vulcan.spigot.check;

import com.github.retrooper.packetevents.event.ProtocolPacketEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;
import com.github.retrooper.packetevents.protocol.player.ClientVersion;

import java.util.Locale;

import me.frep.vulcan.spigot.ExemptType;
import me.frep.vulcan.spigot.PlayerData;
import me.frep.vulcan.spigot.PositionProcessor;
import me.frep.vulcan.spigot.Vulcan;
import me.frep.vulcan.spigot.check.api.CheckInfo;

import org.bukkit.configuration.file.FileConfiguration;

public abstract class AbstractCheck {

    protected final PlayerData data;
    protected double maxBuffer;
    private final double bufferDecay;
    private double buffer;
    private int violations;

    public AbstractCheck(PlayerData data) {
        this.data = data;
        // Settings path is "checks." plus the lower-cased class name, e.g. CriticalsB reads
        // checks.criticalsb.max-buffer; an absent key reads as 0 unless defaults set it.
        String path = "checks." + getClass().getSimpleName().toLowerCase(Locale.ROOT) + ".";
        FileConfiguration config = Vulcan.INSTANCE.getConfig();
        this.maxBuffer = config.getDouble(path + "max-buffer");
        this.bufferDecay = config.getDouble(path + "buffer-decay");
    }

    public abstract void handlePacket(Object[] args);

    public abstract void handleEvent(Object[] args);

    // {key, event}
    protected boolean isClickPacket(Object[] args) {
        return type(args[1]) == PacketType.Play.Client.ANIMATION;
    }

    // {event, key}
    protected boolean isInteractPacket(Object[] args) {
        return type(args[0]) == PacketType.Play.Client.INTERACT_ENTITY;
    }

    // {key, event}
    protected boolean isFlying(Object[] args) {
        return PositionProcessor.FLYING.contains(type(args[1]));
    }

    // {key, event}
    protected boolean isMovementPacket(Object[] args) {
        return PositionProcessor.MOVEMENT.contains(type(args[1]));
    }

    // {key, event}: a player's or a ridden vehicle's new position
    protected boolean isPositionPacket(Object[] args) {
        return PositionProcessor.MOVEMENT.contains(type(args[1])) || type(args[1]) == PacketType.Play.Client.VEHICLE_MOVE;
    }

    // {event, key}: the one packet a client sends each tick
    protected boolean isTickPacket(Object[] args) {
        // From 1.21.2 a client ends each tick with CLIENT_TICK_END; before that, its flying packet
        // marks the tick.
        if (data.getClientVersion(new Object[0]).isNewerThanOrEquals(ClientVersion.V_1_21_2)) {
            return type(args[0]) == PacketType.Play.Client.CLIENT_TICK_END;
        }
        return PositionProcessor.FLYING.contains(type(args[0]));
    }

    // {key, ExemptType[]}
    protected boolean isExempt(Object[] args) {
        // Any single matching exemption is enough; an empty array exempts nothing.
        for (ExemptType type : (ExemptType[]) args[1]) {
            if (type.test(data)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rises by exactly 1 per call with no cap and returns the new value.
     */
    protected double increaseBuffer(Object[] args) {
        return ++buffer;
    }

    protected void decreaseBuffer(Object[] args) {
        // Clamped at 0: with a decay of 1, a buffer of 0.5 becomes 0, not -0.5.
        buffer = Math.max(0, buffer - bufferDecay);
    }

    // {info, key}
    protected void fail(Object[] args) {
        // This count belongs to this check alone; the player's tally is keyed by the check's
        // package name instead.
        violations++;
        data.addViolation(getClass().getPackageName());
        // The concrete class must carry @CheckInfo, or getAnnotation gives null and the next line
        // throws NullPointerException.
        CheckInfo info = getClass().getAnnotation(CheckInfo.class);
        Vulcan.INSTANCE.getLogger().info(data.getPlayer(new Object[0]).getName() + " failed " + info.name()
                + " (" + info.type() + ") " + args[0] + " [VL " + violations + "]");
    }

    /**
     * Returns how many times this check has failed, 0 before the first failure.
     */
    protected int isFlagged(Object[] args) {
        return violations;
    }

    /**
     * Every event passed in must be a ProtocolPacketEvent, or the cast throws ClassCastException.
     */
    private static PacketTypeCommon type(Object event) {
        return ((ProtocolPacketEvent) event).getPacketType();
    }
}
