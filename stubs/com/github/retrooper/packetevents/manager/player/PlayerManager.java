// Replacement for the PacketEvents library's player manager: the client version each player joined with.
package com.github.retrooper.packetevents.manager.player;

import com.github.retrooper.packetevents.protocol.player.ClientVersion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerManager {

    private final Map<Object, ClientVersion> clientVersions = new ConcurrentHashMap<>();

    public ClientVersion getClientVersion(Object player) {
        return clientVersions.get(player);
    }

    // Host only: the version the player's client told at login
    public void setClientVersion(Object player, ClientVersion version) {
        clientVersions.put(player, version);
    }
}
