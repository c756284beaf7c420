/*
 * Reads and edits another mod's holograms through reflection handles looked up once by resolve().
 * Every public operation except validId first calls isLoaded(), which looks up the handles on
 * first use, so they are set before list, moveHere, delete or command touch the mod. list and
 * moveHere both walk the live collection returned by raw(), while delete calls the manager's
 * static remove method directly.
 */
package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;

import org.slf4j.Logger;

/**
 * Optional integration with Elite Holograms (Fabric 1.21 build). Type-guarded by reflection so the panel never
 * links against the mod: if its HologramManager shape does not match, the integration turns off instead
 * of crashing.
 */
public final class HologramsCompat {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * A detached snapshot: the lines are copied into an unmodifiable list of strings.
     */
    public record Hologram(String id, String world, double x, double y, double z, List<String> lines) {}

    /**
     * Null until resolve() first runs; after that the cached outcome holds for the session, so a
     * failed lookup is never retried.
     */
    private static volatile Boolean ready;
    private static Method getAll, remove;
    private static Method hId, hWorld, hX, hY, hZ, hLines, hSetPosition;

    private HologramsCompat() {
    }

    public static boolean isLoaded() {
        return Platform.isModLoaded("eliteholograms") && resolve();
    }

    /**
     * Synchronized so two first callers do not look up the handles at once.
     */
    private static synchronized boolean resolve() {
        if (ready != null) {
            return ready;
        }
        try {
            Class<?> manager = Class.forName("com.strictgaming.elite.holograms.fabric21.hologram.HologramManager");
            Class<?> holo = Class.forName("com.strictgaming.elite.holograms.api.hologram.Hologram");
            getAll = manager.getMethod("getAllHolograms");
            remove = manager.getMethod("removeHologram", String.class);
            hId = holo.getMethod("getId");
            hWorld = holo.getMethod("getWorld");
            hX = holo.getMethod("getX");
            hY = holo.getMethod("getY");
            hZ = holo.getMethod("getZ");
            hLines = holo.getMethod("getLines");
            hSetPosition = holo.getMethod("setPosition", String.class, double.class, double.class, double.class);
            ready = true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LOGGER.warn("[AdminPanel] Elite Holograms found but its API did not match; integration off ({})", e.toString());
            ready = false;
        }
        return ready;
    }

    /**
     * Called with a null receiver, so getAllHolograms is used as a static method; any failure
     * reads as an empty collection.
     */
    private static List<?> raw() {
        try {
            return (List<?>) getAll.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return List.of();
        }
    }

    public static List<Hologram> list() {
        List<Hologram> out = new ArrayList<>();
        if (!isLoaded()) {
            return out;
        }
        for (Object h : raw()) {
            // Each hologram is read in its own try, so one bad entry does not hide the rest.
            try {
                List<?> lines = (List<?>) hLines.invoke(h);
                List<String> copy = new ArrayList<>();
                if (lines != null) {
                    for (Object l : lines) {
                        copy.add(String.valueOf(l));
                    }
                }
                // A wrong return type throws ClassCastException, a RuntimeException, so that
                // hologram is skipped.
                out.add(new Hologram(
                        (String) hId.invoke(h),
                        (String) hWorld.invoke(h),
                        (double) hX.invoke(h),
                        (double) hY.invoke(h),
                        (double) hZ.invoke(h),
                        List.copyOf(copy)));
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // skip individual unreadable holograms
            }
        }
        // Sorted by lower-cased id, so "Beta" comes after "alpha".
        out.sort(Comparator.comparing(h -> h.id().toLowerCase(Locale.ROOT)));
        return out;
    }

    /** Moves a hologram to 1.5 blocks above the player; false if it is gone or the API changed. */
    public static boolean moveHere(ServerPlayer player, String id) {
        if (!isLoaded()) {
            return false;
        }
        for (Object h : raw()) {
            try {
                // Ids are compared exactly, so the match is case-sensitive.
                if (id.equals(hId.invoke(h))) {
                    hSetPosition.invoke(h, player.level().dimension().identifier().toString(),
                            player.getX(), player.getY() + 1.5, player.getZ());
                    return true;
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // A failure on any hologram ends the whole scan with false, even if the wanted id
                // comes later.
                LOGGER.debug("[AdminPanel] Hologram move failed", e);
                return false;
            }
        }
        return false;
    }

    public static boolean delete(String id) {
        if (!isLoaded()) {
            return false;
        }
        try {
            // The result is unboxed, so a null return lands in the catch and gives false.
            return (boolean) remove.invoke(null, id);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.debug("[AdminPanel] Hologram deletion failed", e);
            return false;
        }
    }

    /** Runs an "eh ..." command as the player through the server's own dispatcher. */
    public static boolean command(ServerPlayer player, String args) {
        MinecraftServer server = player.level().getServer();
        if (server == null || !isLoaded()) {
            return false;
        }
        // The source is raised to GAMEMASTER permission, and true only means the command was sent,
        // not that it worked.
        server.getCommands().performPrefixedCommand(
                player.createCommandSourceStack().withPermission(LevelBasedPermissionSet.GAMEMASTER),
                "eh " + args);
        return true;
    }

    /** Accepted hologram id shape: 1 to 32 letters, digits, '_' or '-'. */
    public static boolean validId(String id) {
        return id != null && id.matches("[A-Za-z0-9_\\-]{1,32}");
    }
}
