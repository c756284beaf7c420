package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * FTB Chunks chunk-protection bypass switch, per player.
 *
 * <p>Reached through the public API with reflection, so a missing or different
 * FTB Chunks does not crash: on anything unexpected the switch is simply off.
 */
public final class ChunkBypassCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** {@code null} until probed, then whether {@link #resolve()} succeeded. */
    private static volatile Boolean ready;

    /**
     * Set only by a successful resolve, under its lock. Used only after that succeeds.
     */
    private static Method api;
    private static Method managerLoaded;
    private static Method getManager;
    private static Method getBypass;
    private static Method setBypass;

    private ChunkBypassCompat() {}

    /**
     * True when FTB Chunks is installed, its API resolved and its chunk manager
     * is loaded.
     */
    public static boolean isLoaded() {
        // Short-circuits, so the reflected methods are resolved before manager() uses them.
        return Platform.isModLoaded("ftbchunks") && resolve() && manager() != null;
    }

    private static synchronized boolean resolve() {
        if (ready != null) {
            return ready;
        }
        try {
            Class<?> apiClass = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
            Class<?> apiInner = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI$API");
            Class<?> manager = Class.forName("dev.ftb.mods.ftbchunks.api.ClaimedChunkManager");

            api = apiClass.getMethod("api");
            managerLoaded = apiInner.getMethod("isManagerLoaded");
            getManager = apiInner.getMethod("getManager");
            getBypass = manager.getMethod("getBypassProtection", UUID.class);
            setBypass = manager.getMethod("setBypassProtection", UUID.class, boolean.class);
            ready = true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LOGGER.warn("[AdminPanel] FTB Chunks found but its API did not match; bypass switch off ({})",
                    e.toString());
            ready = false;
        }
        return ready;
    }

    /** The chunk manager, or null while it is not loaded. */
    private static Object manager() {
        try {
            Object instance = api.invoke(null);
            // A null from isManagerLoaded fails the unboxing and ends in the catch, returning
            // null.
            if (instance == null || !(Boolean) managerLoaded.invoke(instance)) {
                return null;
            }
            return getManager.invoke(instance);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Whether this player is currently exempt from FTB Chunks protection. */
    public static boolean isBypassing(UUID player) {
        Object m = isLoaded() ? manager() : null;
        if (m == null) {
            return false;
        }
        try {
            return (Boolean) getBypass.invoke(m, player);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Flips the player's bypass and reports the state read back afterwards, or the
     * unchanged state when the switch failed.
     */
    public static boolean toggle(UUID player) {
        Object m = isLoaded() ? manager() : null;
        if (m == null) {
            return false;
        }
        // A failed read counts as false, so the switch then tries to turn bypass on.
        boolean next = !isBypassing(player);
        try {
            setBypass.invoke(m, player, next);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.debug("[AdminPanel] FTB Chunks bypass switch failed", e);
            // The state before the attempt.
            return !next;
        }
        // Reads the state back rather than assuming the set took effect.
        return isBypassing(player);
    }
}
