// Stand-in for the Bukkit API's PlayerTeleportEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {

    public enum TeleportCause {
        ENDER_PEARL, CHORUS_FRUIT, COMMAND, PLUGIN, UNKNOWN
    }

    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, TeleportCause cause) {
        super(player);
        this.cause = cause;
    }

    public TeleportCause getCause() {
        return cause;
    }
}
