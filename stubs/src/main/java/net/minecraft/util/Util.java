// Stand-in for Minecraft's Util: the game's shared background executors.
package net.minecraft.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared thread pools. */
public final class Util {
    private static final ExecutorService NON_CRITICAL_IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "IO-Worker");
        t.setDaemon(true);
        return t;
    });

    private Util() {
    }

    /** The pool for blocking I/O whose delay harms nothing (profile lookups). */
    public static ExecutorService nonCriticalIoPool() {
        return NON_CRITICAL_IO;
    }
}
