package me.frep.vulcan.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.vulcan.anticheat.VulcanTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SchedulerTest {

    @Test
    void aRegionTaskReportsItsStates() throws Exception {
        TestServer host = new TestServer();
        Object[] key = {1L};
        List<Boolean> seen = new ArrayList<>();
        VulcanTask[] task = new VulcanTask[1];
        // runTask only queues; the body first runs on the next server tick.
        task[0] = SchedulerUtil.runTask(new Object[]{(Runnable) () -> {
            seen.add(task[0].isRunning(key));
            // Inside the body, cancelling sets isCancelled while isRunning stays true until the
            // body returns.
            task[0].cancel(key);
            seen.add(task[0].isCancelled(key));
            seen.add(task[0].isRunning(key));
        }});
        assertSame(host.plugin, task[0].getOwningPlugin(key));
        assertFalse(task[0].isRepeatingTask(key));
        assertFalse(task[0].isRunning(key));
        assertTrue(seen.isEmpty());

        host.server.tick();
        assertEquals(List.of(true, true, true), seen);
        assertFalse(task[0].isRunning(key));

        // A task cancelled before its tick never runs, so seen stays at 3.
        VulcanTask cancelled = SchedulerUtil.runTask(new Object[]{(Runnable) () -> seen.add(false)});
        cancelled.cancel(key);
        host.server.tick();
        assertTrue(cancelled.isCancelled(key));
        assertEquals(3, seen.size());
    }
}
