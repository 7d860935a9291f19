// Stand-in for the Bukkit API's player: an entity with a name, a game mode and flight.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.World;

public class Player extends Entity {

    private final String name;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean flying;

    public Player(int entityId, World world, String name) {
        super(entityId, world);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // An offline-mode server derives the id from the name
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isFlying() {
        return flying;
    }

    /**
     * Unchecked here; Bukkit throws unless the player may fly.
     */
    public void setFlying(boolean flying) {
        this.flying = flying;
    }
}
