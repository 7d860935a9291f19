package me.frep.vulcan.spigot;

import org.bukkit.configuration.file.FileConfiguration;

public final class Config {

    public static boolean boatFlyDismount;
    public static int maxCombatViolations;
    public static int maxMovementViolations;
    public static int maxPlayerViolations;
    public static int maxAutoClickerViolations;
    public static int maxTotalViolations;

    private Config() {
    }

    /**
     * Keys missing from both the file and its defaults read as false or 0. The static fields are
     * reloaded on every enable.
     */
    static void load(FileConfiguration config) {
        boatFlyDismount = config.getBoolean("boat-fly-dismount");
        maxCombatViolations = config.getInt("max-violations.combat");
        maxMovementViolations = config.getInt("max-violations.movement");
        maxPlayerViolations = config.getInt("max-violations.player");
        maxAutoClickerViolations = config.getInt("max-violations.autoclicker");
        maxTotalViolations = config.getInt("max-violations.total");
    }
}
