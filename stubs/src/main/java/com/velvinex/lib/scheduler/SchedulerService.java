// Stand-in for the maker's library (com.velvinex.lib): tasks run on later server ticks.
package com.velvinex.lib.scheduler;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/** Runs tasks on the server thread after a number of ticks. */
public final class SchedulerService {

    private record Task(long due, Runnable body) {
    }

    private static final List<Task> TASKS = new ArrayList<>();
    private static long tick;
    private static boolean hooked;

    private SchedulerService() {
    }

    /** Runs {@code task} at the end of the server tick {@code ticks} ticks from now. */
    public static synchronized void delayed(int ticks, Runnable task) {
        if (!hooked) {
            hooked = true;
            ServerTickEvents.END_SERVER_TICK.register(server -> runDue());
        }
        TASKS.add(new Task(tick + Math.max(1, ticks), task));
    }

    private static void runDue() {
        List<Task> due = new ArrayList<>();
        synchronized (SchedulerService.class) {
            tick++;
            TASKS.removeIf(t -> t.due() <= tick && due.add(t));
        }
        for (Task t : due) t.body().run();
    }
}
