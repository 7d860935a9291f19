package me.frep.vulcan.spigot;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketListener;
import com.github.retrooper.packetevents.event.PacketListenerPriority;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.event.PacketSendEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin entry point. It keeps PlayerData only for players who joined while it was enabled.
 */
public class Vulcan extends JavaPlugin implements Listener {

    public static Vulcan INSTANCE;

    /**
     * A concurrent map, since packet callbacks read it alongside Bukkit event handlers.
     */
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();
    private final Map<Integer, Entity> exemptVehicles = new ConcurrentHashMap<>();
    private boolean paused;
    private KeyChain keyChain;

    @Override
    public void onEnable() {
        // Set first, since SchedulerUtil schedules through it.
        INSTANCE = this;
        // Saving the default config first means the load below finds the file.
        saveDefaultConfig();
        Config.load(getConfig());
        // onDisable undoes these two steps in reverse order.
        KeyChain.setEnabled(true);
        keyChain = new KeyChain();
        keyChain.refresh();
        getServer().getPluginManager().registerEvents(this, this);
        PacketEvents.getAPI().getEventManager().registerListener(new PacketListener() {
            @Override
            public void onPacketReceive(PacketReceiveEvent event) {
                PlayerData data = getPlayerData(event.getPlayer());
                // Packets from players with no data, before join or after quit, are ignored.
                if (data != null) {
                    data.handlePacket(event);
                }
            }

            @Override
            public void onPacketSend(PacketSendEvent event) {
                PlayerData data = getPlayerData(event.getPlayer());
                if (data != null) {
                    // Sent packets reach only the position processor, never the checks.
                    data.getPositionProcessor(new Object[0]).handleSend(event);
                }
            }
        }, PacketListenerPriority.NORMAL);
    }

    @Override
    public void onDisable() {
        keyChain.reset();
        KeyChain.setEnabled(false);
        players.clear();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // A second join under the same UUID replaces the earlier data.
        players.put(event.getPlayer().getUniqueId(), new PlayerData(event.getPlayer()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        players.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        handleEvent(event);
    }

    @EventHandler
    public void onVelocity(PlayerVelocityEvent event) {
        handleEvent(event);
    }

    private void handleEvent(PlayerEvent event) {
        PlayerData data = getPlayerData(event.getPlayer());
        if (data != null) {
            data.handleEvent(event);
        }
    }

    public PlayerData getPlayerData(Player player) {
        return player == null ? null : players.get(player.getUniqueId());
    }

    public boolean isPaused() {
        return paused;
    }

    public Map<Integer, Entity> getExemptVehicles() {
        return exemptVehicles;
    }
}
