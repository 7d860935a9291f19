package me.frep.vulcan.spigot;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.player.ClientVersion;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity;

import java.util.List;

import me.frep.vulcan.spigot.check.AbstractCheck;
import me.frep.vulcan.spigot.check.impl.combat.autoclicker.AutoClickerB;
import me.frep.vulcan.spigot.check.impl.combat.autoclicker.AutoClickerC;
import me.frep.vulcan.spigot.check.impl.combat.autoclicker.AutoClickerD;
import me.frep.vulcan.spigot.check.impl.combat.autoclicker.AutoClickerE;
import me.frep.vulcan.spigot.check.impl.combat.autoclicker.AutoClickerF;
import me.frep.vulcan.spigot.check.impl.combat.criticals.CriticalsB;
import me.frep.vulcan.spigot.check.impl.combat.killaura.KillAuraJ;
import me.frep.vulcan.spigot.check.impl.combat.killaura.KillAuraK;
import me.frep.vulcan.spigot.check.impl.movement.boatfly.BoatFlyA;
import me.frep.vulcan.spigot.check.impl.player.badpackets.BadPackets9;
import me.frep.vulcan.spigot.check.impl.player.improbable.ImprobableA;
import me.frep.vulcan.spigot.check.impl.player.improbable.ImprobableB;
import me.frep.vulcan.spigot.check.impl.player.improbable.ImprobableC;
import me.frep.vulcan.spigot.check.impl.player.improbable.ImprobableD;
import me.frep.vulcan.spigot.check.impl.player.improbable.ImprobableE;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Per-player state: two processors, a fixed list of checks and violation counts by category.
 */
public class PlayerData {

    private final Player player;
    private final ClickProcessor clickProcessor = new ClickProcessor();
    private final PositionProcessor positionProcessor = new PositionProcessor(this);
    private final List<AbstractCheck> checks;
    private WrapperPlayClientInteractEntity interactWrapper;
    private int combatViolations, movementViolations, playerViolations, autoClickerViolations, totalViolations;

    public PlayerData(Player player) {
        this.player = player;
        // The list cannot be modified. Its order is the order in which checks see each packet and
        // event.
        this.checks = List.of(new AutoClickerB(this), new AutoClickerC(this), new AutoClickerD(this),
                new AutoClickerE(this), new AutoClickerF(this), new CriticalsB(this), new KillAuraJ(this),
                new KillAuraK(this), new BoatFlyA(this), new BadPackets9(this), new ImprobableA(this),
                new ImprobableB(this), new ImprobableC(this), new ImprobableD(this), new ImprobableE(this));
    }

    // The processors see each packet before the checks do
    void handlePacket(PacketReceiveEvent event) {
        if (event.getPacketType() == PacketType.Play.Client.INTERACT_ENTITY) {
            // Stored before the processors and checks run, so checks on this packet read it. It
            // keeps the last interaction until the next one.
            interactWrapper = new WrapperPlayClientInteractEntity(event);
        }
        clickProcessor.handle(event);
        positionProcessor.handle(event);
        for (AbstractCheck check : checks) {
            // Checks get the packet's own timestamp, while handleEvent uses wall-clock time.
            check.handlePacket(new Object[]{event.getTimestamp(), event});
        }
    }

    void handleEvent(Event event) {
        // The processor records the teleport or velocity before any check sees the event.
        positionProcessor.handleEvent(event);
        for (AbstractCheck check : checks) {
            check.handleEvent(new Object[]{System.currentTimeMillis(), event});
        }
    }

    // Counts a failure towards the total and the category of the check's package
    public void addViolation(String checkPackage) {
        totalViolations++;
        // Autoclicker must be tested before combat, because its package also contains
        // ".impl.combat". Other packages add only to the total.
        if (checkPackage.contains(".impl.combat.autoclicker")) {
            autoClickerViolations++;
        } else if (checkPackage.contains(".impl.combat")) {
            combatViolations++;
        } else if (checkPackage.contains(".impl.movement")) {
            movementViolations++;
        } else if (checkPackage.contains(".impl.player")) {
            playerViolations++;
        }
    }

    public Player getPlayer(Object[] args) {
        return player;
    }

    public ClientVersion getClientVersion(Object[] args) {
        // This asks PacketEvents on every call and keeps no copy.
        return PacketEvents.getAPI().getPlayerManager().getClientVersion(player);
    }

    public ClickProcessor getClickProcessor(Object[] args) {
        return clickProcessor;
    }

    public PositionProcessor getPositionProcessor(Object[] args) {
        return positionProcessor;
    }

    public WrapperPlayClientInteractEntity getInteractWrapper(Object[] args) {
        return interactWrapper;
    }

    public List<AbstractCheck> getChecks() {
        return checks;
    }

    public int getCombatViolations() {
        return combatViolations;
    }

    public int getMovementViolations() {
        return movementViolations;
    }

    public int getPlayerViolations() {
        return playerViolations;
    }

    public int getAutoClickerViolations() {
        return autoClickerViolations;
    }

    public int getTotalViolations() {
        return totalViolations;
    }
}
