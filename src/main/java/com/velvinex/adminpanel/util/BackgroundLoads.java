package com.velvinex.adminpanel.util;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Keyed background loads on a fixed thread pool. Identical requests attach to the same in-flight load
 * instead of queueing the same work again; the waiter map only holds keys that are in flight.
 */
public final class BackgroundLoads<K> {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final String name;
    private final ExecutorService io;
    /**
     * A key is present only while its load is queued or running. The value holds the callbacks to
     * run when it finishes.
     */
    private final Map<K, CopyOnWriteArrayList<Runnable>> waiting = new ConcurrentHashMap<>();

    public BackgroundLoads(String threadName, int threads) {
        this.name = threadName;
        AtomicInteger n = new AtomicInteger();
        /* Daemon threads: a stopping server must not hang on a stalled background read. */
        this.io = Executors.newFixedThreadPool(threads, r -> {
            // Pool threads are named with a counter starting at 1, for example "name-1".
            Thread t = new Thread(r, threadName + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Runs {@code load} for {@code key} off the tick thread, or piggybacks on an identical load already
     * in flight. A failed load is logged and finishes quietly. {@code onDone} runs once the load has
     * finished, whether it succeeded or failed.
     */
    public void request(K key, Runnable load, @Nullable Runnable onDone) {
        // The array carries the flag out of the lambda. compute is atomic per key, so exactly one
        // concurrent caller sees first.
        boolean[] first = {false};
        waiting.compute(key, (k, list) -> {
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                first[0] = true;
            }
            if (onDone != null) {
                // An equal callback registered twice for the same load runs only once.
                list.addIfAbsent(onDone);
            }
            return list;
        });
        // Later callers only attach their callback. The first caller's load serves them all.
        if (!first[0]) {
            return;
        }
        try {
            io.execute(() -> {
                try {
                    // Only RuntimeExceptions are logged here. Other throwables still pass through
                    // the finally block, so waiters are called either way.
                    load.run();
                } catch (RuntimeException e) {
                    LOGGER.warn("[AdminPanel] {} background read failed for {}: {}", name, key, e.toString());
                } finally {
                    /* Atomic remove-first: a request arriving between this removal and the callbacks
                       simply starts a fresh load. */
                    CopyOnWriteArrayList<Runnable> done = waiting.remove(key);
                    if (done != null) {
                        for (Runnable r : done) {
                            try {
                                // Each callback is isolated, so one failing does not stop the
                                // rest.
                                r.run();
                            } catch (RuntimeException e) {
                                LOGGER.warn("[AdminPanel] {} callback failed: {}", name, e.toString());
                            }
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            /* Pool already shut down: the load never runs and its waiters are dropped. */
            waiting.remove(key);
        }
    }

    /** Untracked background work - no keyed waiter, nobody reports back. */
    public void execute(Runnable task) {
        // Unlike request, a pool that has been shut down makes this throw
        // RejectedExecutionException to the caller.
        io.execute(task);
    }
}
