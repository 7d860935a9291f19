// Stand-in for the Paper server that hosts the plugin: its version, plugin manager, scheduler, one world and
// its players. The host-only members load the plugin that plugin.yml names, let players join and quit, hand
// the packets a player receives or is sent to PacketEvents and run the tasks that are due.
package org.bukkit;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.PacketEventsAPI;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.event.PacketSendEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon;
import com.github.retrooper.packetevents.protocol.player.ClientVersion;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerFlying;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientVehicleMove;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final String version;
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final GlobalRegionScheduler scheduler = new GlobalRegionScheduler();
    private final World world = new World();
    private int nextEntityId = 1;

    public Server(String version, File pluginsFolder) {
        this.version = version;
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
        PacketEvents.setAPI(new PacketEventsAPI());
    }

    public String getBukkitVersion() {
        return version;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return scheduler;
    }

    /**
     * One world only; Bukkit's Server looks worlds up by name or id.
     */
    public World getWorld() {
        return world;
    }

    public JavaPlugin loadPlugin() throws ReflectiveOperationException {
        Map<?, ?> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (IOException e) {
            throw new IllegalStateException("plugin.yml cannot be read", e);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        plugin.onEnable();
        return plugin;
    }

    public Player join(String name, ClientVersion clientVersion) {
        Player player = new Player(nextEntityId++, world, name);
        world.getEntities().add(player);
        PacketEvents.getAPI().getPlayerManager().setClientVersion(player, clientVersion);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        world.getEntities().remove(player);
    }

    // The packet the player's client sent, as a wrapper (or null where it has no fields), stamped by the host
    public void receive(Player player, PacketTypeCommon type, Object packet, long timestamp) {
        // Listeners run before the position updates, so they still see where the player was.
        PacketEvents.getAPI().getEventManager().callEvent(new PacketReceiveEvent(type, player, packet, timestamp));
        if (packet instanceof WrapperPlayClientPlayerFlying flying && flying.getLocation() != null) {
            player.setPosition(flying.getLocation().getX(), flying.getLocation().getY(), flying.getLocation().getZ());
        }
        if (packet instanceof WrapperPlayClientVehicleMove move && player.getVehicle() != null) {
            player.getVehicle().setPosition(move.getPosition().getX(), move.getPosition().getY(), move.getPosition().getZ());
            player.setPosition(move.getPosition().getX(), move.getPosition().getY(), move.getPosition().getZ());
        }
    }

    public void send(Player player, PacketTypeCommon type) {
        // No wrapper: listeners cannot read a sent packet's fields here, unlike PacketEvents.
        PacketEvents.getAPI().getEventManager().callEvent(new PacketSendEvent(type, player, null, System.currentTimeMillis()));
    }

    public void tick() {
        scheduler.runDueTasks();
    }
}
