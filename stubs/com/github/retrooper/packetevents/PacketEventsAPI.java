// Replacement for the PacketEvents library's API: its event manager and player manager.
package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.event.EventManager;
import com.github.retrooper.packetevents.manager.player.PlayerManager;

public class PacketEventsAPI {

    private final EventManager eventManager = new EventManager();
    private final PlayerManager playerManager = new PlayerManager();

    public EventManager getEventManager() {
        return eventManager;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }
}
