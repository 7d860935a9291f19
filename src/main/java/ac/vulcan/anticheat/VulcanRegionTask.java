/*
 * Wraps a Paper region-scheduler ScheduledTask behind the VulcanTask interface, passing cancel,
 * state and owner queries straight to the wrapped task; only isRunning reads its args array.
 */
package ac.vulcan.anticheat;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.plugin.Plugin;

public class VulcanRegionTask implements VulcanTask {

    private final ScheduledTask task;

    public VulcanRegionTask(ScheduledTask task) {
        this.task = task;
    }

    @Override
    public void cancel(Object[] args) {
        this.task.cancel();
    }

    @Override
    public boolean isCancelled(Object[] args) {
        return this.task.isCancelled();
    }

    @Override
    public Plugin getOwningPlugin(Object[] args) {
        return this.task.getOwningPlugin();
    }

    @Override
    public boolean isRunning(Object[] args) {
        // args must hold a Long in slot 0, or the cast throws.
        long key = (long) args[0];
        String flow = VulcanFlow.getFlowKey();
        ScheduledTask.ExecutionState executionState = this.task.getExecutionState();

        // A task that was cancelled while running still counts as running on this path
        if (key >= 0L && flow == null)
            return executionState == ScheduledTask.ExecutionState.RUNNING || executionState == ScheduledTask.ExecutionState.CANCELLED_RUNNING;
        // Otherwise only plain RUNNING counts: a negative key or a non-null flow key makes
        // CANCELLED_RUNNING report false.
        return executionState == ScheduledTask.ExecutionState.RUNNING;
    }

    @Override
    public boolean isRepeatingTask(Object[] args) {
        return this.task.isRepeatingTask();
    }
}
