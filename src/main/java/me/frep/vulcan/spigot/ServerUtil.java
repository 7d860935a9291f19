package me.frep.vulcan.spigot;

import org.bukkit.Bukkit;

public final class ServerUtil {

    private ServerUtil() {
    }

    // Servers before 1.9 have no vehicle-move packet
    public static boolean isUnsupported(Object[] args) {
        return minorVersion() < 9;
    }

    // Entity#hasGravity came with 1.10
    public static boolean supportsGravity(Object[] args) {
        return minorVersion() >= 10;
    }

    // "1.21.4-R0.1-SNAPSHOT" gives 21
    private static int minorVersion() {
        // Splits on dots and dashes, so "1.8-R0.1" gives 8. A non-numeric second part throws
        // NumberFormatException.
        return Integer.parseInt(Bukkit.getBukkitVersion().split("[.-]")[1]);
    }
}
