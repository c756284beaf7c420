package com.velvinex.adminpanel.util;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Staff members in silent mode. The state is kept per player id; {@link #toggle} answers the new
 * state so the caller can say it.
 */
public final class SilentMode {

    private static final Set<UUID> SILENT = ConcurrentHashMap.newKeySet();

    private SilentMode() {
    }

    /** Flips silent mode; true when it is now on. */
    public static boolean toggle(UUID player) {
        // add fails when the player was already silent: then it is switched off.
        if (SILENT.add(player)) {
            return true;
        }
        SILENT.remove(player);
        return false;
    }
}
