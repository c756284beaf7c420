package com.velvinex.adminpanel.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Debounces file saves: a mutation marks the data dirty, and a single write follows
 * {@code delayMs} later on a dedicated scheduler thread.
 *
 * <p>This keeps file I/O off the server thread, so a hot path never stalls the tick loop behind
 * a disk write. A write that fails is logged.
 */
public final class DebouncedSaver {

    private static final Logger LOGGER = com.mojang.logging.LogUtils.getLogger();

    private final String threadName;
    private final long delayMs;
    private final Runnable write;
    /**
     * True from the first markDirty until a write starts, so mutations in between share one write.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(false);
    private final Object writeLock = new Object();
    private volatile java.util.concurrent.ScheduledExecutorService io;

    /**
     * @param threadName thread name and log prefix
     * @param delayMs    debounce delay, in milliseconds
     * @param write      the write action; a runtime exception from it is logged
     */
    public DebouncedSaver(String threadName, long delayMs, Runnable write) {
        this.threadName = threadName;
        this.delayMs = delayMs;
        this.write = write;
    }

    /** Starts (or restarts) the scheduler thread. */
    public synchronized void start() {
        java.util.concurrent.ScheduledExecutorService current = io;
        if (current == null || current.isShutdown()) {
            // A fresh executor is created after shutdown, so start can follow shutdown.
            io = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, threadName);
                t.setDaemon(true); // never blocks JVM exit
                return t;
            });
        }
    }

    /** Marks the data dirty and schedules a write. Safe on the server thread — no I/O here. */
    public void markDirty() {
        // Mutations during the delay coalesce into the already scheduled write.
        if (!dirty.compareAndSet(false, true)) return; // a write is already queued
        java.util.concurrent.ScheduledExecutorService current = io;
        if (current == null || current.isShutdown()) {
            writeIfDirty(); // not started, or already stopped: keep saving synchronously
            return;
        }
        try {
            current.schedule(this::writeIfDirty, delayMs, TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.RejectedExecutionException e) {
            writeIfDirty(); // raced with shutdown
        }
    }

    /** Synchronously writes if dirty. */
    public void flush() {
        writeIfDirty();
    }

    /** Stops the scheduler thread, then writes anything still dirty. */
    public synchronized void shutdown() {
        java.util.concurrent.ScheduledExecutorService current = io;
        // Cleared first so a concurrent markDirty falls back to a synchronous write instead of
        // scheduling on a dying executor.
        io = null;
        if (current != null) {
            current.shutdown();
            try {
                // After five seconds this stops waiting; writeLock still keeps the final write
                // from overlapping one in flight.
                current.awaitTermination(5, TimeUnit.SECONDS); // let an in-flight write finish
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        writeIfDirty();
    }

    private void writeIfDirty() {
        // Called from both the scheduler thread (scheduled write) and the server thread (flush
        // and shutdown): a second write must not start while the first is still in flight.
        synchronized (writeLock) {
            // Cleared before the write, so a markDirty during the write queues another. A failed
            // write is not retried until the next markDirty.
            if (!dirty.compareAndSet(true, false)) return;
            try {
                write.run();
            } catch (RuntimeException e) {
                LOGGER.error("[AdminPanel] {} failed to save", threadName, e);
            }
        }
    }
}
