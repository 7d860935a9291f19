package me.frep.vulcan.spigot;

import ac.vulcan.anticheat.VulcanRegionTask;
import ac.vulcan.anticheat.VulcanTask;

import org.bukkit.Bukkit;

public final class SchedulerUtil {

    private SchedulerUtil() {
    }

    public static VulcanTask runTask(Object[] args) {
        Runnable runnable = (Runnable) args[0];
        // args[0] must be a Runnable. It runs once on the global region scheduler, owned by
        // INSTANCE, so onEnable must have run first.
        return new VulcanRegionTask(Bukkit.getGlobalRegionScheduler().run(Vulcan.INSTANCE, task -> runnable.run()));
    }
}
