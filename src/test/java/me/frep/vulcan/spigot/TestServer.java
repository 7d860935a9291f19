package me.frep.vulcan.spigot;

import com.github.retrooper.packetevents.protocol.packettype.PacketType.Play.Client;
import com.github.retrooper.packetevents.protocol.player.ClientVersion;
import com.github.retrooper.packetevents.util.Vector3d;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerFlying;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientVehicleMove;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Server;
import org.bukkit.entity.Player;

// Starts the plugin in the stand-in server as the host does and sends one player's packets, stamped by a clock of its own
final class TestServer {

    final Server server;
    final Vulcan plugin;
    final List<String> alerts = new ArrayList<>();
    Player player;
    /**
     * Packets are stamped with this clock, not wall time; each send adds its delay before
     * stamping.
     */
    long time = 1_000_000L;

    TestServer() throws Exception {
        this("1.21.4-R0.1-SNAPSHOT");
    }

    TestServer(String version) throws Exception {
        server = new Server(version, Files.createTempDirectory("plugins").toFile());
        plugin = (Vulcan) server.loadPlugin();
        // Alerts go only to the list, not the console; the handler catches every log line, not
        // just alerts.
        plugin.getLogger().setUseParentHandlers(false);
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                alerts.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    Player join(String name, ClientVersion version) {
        return player = server.join(name, version);
    }

    PlayerData data() {
        return plugin.getPlayerData(player);
    }

    long alerts(String check) {
        // Matches by prefix for the current player only, so "Boat Fly" counts every Boat Fly type.
        return alerts.stream().filter(alert -> alert.startsWith(player.getName() + " failed " + check)).count();
    }

    void receive(Client type, Object packet, long afterMillis) {
        time += afterMillis;
        server.receive(player, type, packet, time);
    }

    void swing(long afterMillis) {
        receive(Client.ANIMATION, null, afterMillis);
    }

    void attack() {
        // Attacks entity 99 with no time passing since the last packet.
        receive(Client.INTERACT_ENTITY, new WrapperPlayClientInteractEntity(99, WrapperPlayClientInteractEntity.InteractAction.ATTACK), 0);
    }

    void move(double x, double y, double z) {
        // Each move is 50 ms after the last, one tick, and reports not on ground.
        receive(Client.PLAYER_POSITION, new WrapperPlayClientPlayerFlying(new Vector3d(x, y, z), false), 50);
    }

    void vehicle(double x, double y, double z) {
        receive(Client.VEHICLE_MOVE, new WrapperPlayClientVehicleMove(new Vector3d(x, y, z)), 50);
    }

    void tick() {
        receive(Client.CLIENT_TICK_END, null, 50);
    }
}
