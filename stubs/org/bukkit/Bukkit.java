// Stand-in for the Bukkit API's static access to the running server (no server can be had here).
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static String getBukkitVersion() {
        return server.getBukkitVersion();
    }

    public static GlobalRegionScheduler getGlobalRegionScheduler() {
        return server.getGlobalRegionScheduler();
    }
}
