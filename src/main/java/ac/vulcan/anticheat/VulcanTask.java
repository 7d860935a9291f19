package ac.vulcan.anticheat;

import org.bukkit.plugin.Plugin;

/**
 * A handle on a scheduled task. Every method takes an argument array.
 */
public interface VulcanTask {

    void cancel(Object[] args);

    boolean isCancelled(Object[] args);

    Plugin getOwningPlugin(Object[] args);

    boolean isRunning(Object[] args);

    boolean isRepeatingTask(Object[] args);
}
