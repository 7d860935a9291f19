// Stand-in for Paper's scheduled task: a one-shot task of the global region scheduler and its execution state.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class ScheduledTask {

    public enum ExecutionState {
        IDLE, RUNNING, FINISHED, CANCELLED, CANCELLED_RUNNING
    }

    private final Plugin plugin;
    private final Consumer<ScheduledTask> body;
    private ExecutionState state = ExecutionState.IDLE;

    ScheduledTask(Plugin plugin, Consumer<ScheduledTask> body) {
        this.plugin = plugin;
        this.body = body;
    }

    void execute() {
        if (state != ExecutionState.IDLE) {
            return;
        }
        state = ExecutionState.RUNNING;
        try {
            body.accept(this);
        } finally {
            state = state == ExecutionState.CANCELLED_RUNNING ? ExecutionState.CANCELLED : ExecutionState.FINISHED;
        }
    }

    /**
     * Returns nothing here; Paper's cancel returns a CancelledState telling the outcome.
     */
    public void cancel() {
        if (state == ExecutionState.IDLE) {
            state = ExecutionState.CANCELLED;
        } else if (state == ExecutionState.RUNNING) {
            state = ExecutionState.CANCELLED_RUNNING;
        }
    }

    public boolean isCancelled() {
        return state == ExecutionState.CANCELLED || state == ExecutionState.CANCELLED_RUNNING;
    }

    public ExecutionState getExecutionState() {
        return state;
    }

    public Plugin getOwningPlugin() {
        return plugin;
    }

    // The global region scheduler's run makes one-shot tasks only
    public boolean isRepeatingTask() {
        return false;
    }
}
