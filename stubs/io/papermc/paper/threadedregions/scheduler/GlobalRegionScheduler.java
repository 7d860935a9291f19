// Stand-in for Paper's global region scheduler: a task handed to run goes on the host's next tick.
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class GlobalRegionScheduler {

    private final List<ScheduledTask> due = new ArrayList<>();

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) {
        ScheduledTask scheduled = new ScheduledTask(plugin, task);
        due.add(scheduled);
        return scheduled;
    }

    // Host only: runs the tasks handed in since the last tick
    public void runDueTasks() {
        List<ScheduledTask> tasks = new ArrayList<>(due);
        due.clear();
        tasks.forEach(ScheduledTask::execute);
    }
}
