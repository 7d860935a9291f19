// Stand-in for the Bukkit API's PlayerVelocityEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerVelocityEvent extends PlayerEvent {

    public PlayerVelocityEvent(Player player) {
        super(player);
    }
}
