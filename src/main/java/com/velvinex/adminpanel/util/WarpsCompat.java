/*
 * Reads and changes another mod's saved warps through reflection. isLoaded checks the
 * ftbessentials mod id, then resolve looks up the needed classes and members once and caches the
 * outcome in ready, then manager fetches the warp manager from the static instance field. list,
 * teleport, create and delete all begin with that check and return an empty list or false whenever
 * a step yields nothing or throws. The cached handles are written only inside resolve and are read
 * only after it has reported success.
 */
package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Access to FTB Essentials' warps.
 *
 * <p>FTB Essentials exposes no API for warps, so this reaches it by reflection: optional
 * dependency, verified at runtime, and if its warp storage does not match, the panel logs it once
 * and turns the integration off rather than guessing.</p>
 */
public final class WarpsCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    public record Warp(String name, String dimension, BlockPos pos) { }

    /**
     * Boxed so that null means resolution has not been tried yet; once set to true or false it is
     * returned as is and never retried.
     */
    private static volatile Boolean ready;

    private static Field instance;
    private static Method warpManager;
    private static Method destinations;
    private static Method addDestination;
    private static Method deleteDestination;
    private static Method markDirty;
    private static Method entryName;
    private static Method entryDestination;
    private static Method posWrite;
    private static Method posTeleport;
    private static java.lang.reflect.Constructor<?> posOfEntity;

    private WarpsCompat() {
    }

    /**
     * manager() is fetched again on each call, so this stays false while the instance field holds
     * null, even after resolve has succeeded.
     */
    public static boolean isLoaded() {
        return Platform.isModLoaded("ftbessentials") && resolve()
                && manager() != null;
    }

    /**
     * Synchronized so that concurrent first calls resolve only once. If one lookup fails partway,
     * the handles assigned before it stay set but ready is false, so no caller reaches them.
     */
    private static synchronized boolean resolve() {
        if (ready != null) {
            return ready;
        }

        try {
            Class<?> data = Class.forName("dev.ftb.mods.ftbessentials.util.FTBEWorldData");
            Class<?> manager = Class.forName("dev.ftb.mods.ftbessentials.util.SavedTeleportManager");
            Class<?> entry = Class.forName(
                    "dev.ftb.mods.ftbessentials.util.SavedTeleportManager$DestinationEntry");
            Class<?> pos = Class.forName("dev.ftb.mods.ftbessentials.util.TeleportPos");

            instance = data.getField("instance");
            warpManager = data.getMethod("warpManager");
            markDirty = data.getMethod("markDirty");

            destinations = manager.getMethod("destinations");
            addDestination = manager.getMethod("addDestination", String.class, pos, ServerPlayer.class);
            deleteDestination = manager.getMethod("deleteDestination", String.class);

            entryName = entry.getMethod("name");
            entryDestination = entry.getMethod("destination");

            posWrite = pos.getMethod("write");
            posTeleport = pos.getMethod("teleport", ServerPlayer.class);
            posOfEntity = pos.getConstructor(net.minecraft.world.entity.Entity.class);

            ready = true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LOGGER.warn("[AdminPanel] FTB Essentials found but its warps did not match; integration off ({})",
                    e.toString());
            ready = false;
        }

        return ready;
    }

    /**
     * Turns a null instance or any failure into null, which every caller treats as the integration
     * being unavailable.
     */
    private static Object manager() {
        try {
            Object data = instance.get(null);
            return data == null ? null : warpManager.invoke(data);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Every warp, sorted by name, ignoring case.
     */
    public static List<Warp> list() {
        List<Warp> out = new ArrayList<>();
        Object m = isLoaded() ? manager() : null;
        if (m == null) {
            return out;
        }

        // The stream from destinations is closed by try-with-resources, even when the outer catch
        // runs.
        try (Stream<?> s = (Stream<?>) destinations.invoke(m)) {
            s.forEach(entry -> {
                try {
                    String name = (String) entryName.invoke(entry);
                    Object pos = entryDestination.invoke(entry);
                    // The position is read back from the tag its write method returns. A missing
                    // "dim" becomes "" and a missing coordinate becomes 0, so a tag without "y"
                    // yields y 0.
                    var tag = (net.minecraft.nbt.CompoundTag) posWrite.invoke(pos);
                    out.add(new Warp(name, tag.getStringOr("dim", ""),
                            new BlockPos(tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0))));
                } catch (ReflectiveOperationException | RuntimeException ex) {
                    // one warp with an unfamiliar record is not reason to hide the rest
                }
            });
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.debug("[AdminPanel] Warp list failed", e);
        }

        // Sorting by names lowered with Locale.ROOT puts "Alpha" before "beta" whatever the
        // server's locale.
        out.sort(java.util.Comparator.comparing(w -> w.name().toLowerCase(java.util.Locale.ROOT)));
        return out;
    }

    /** @return {@code true} if the warp existed and the teleport was attempted. */
    public static boolean teleport(ServerPlayer player, String name) {
        Object m = isLoaded() ? manager() : null;
        if (m == null) {
            return false;
        }

        try (Stream<?> s = (Stream<?>) destinations.invoke(m)) {
            // The name match is exact and case-sensitive, and only the first matching entry is
            // used.
            for (Object entry : s.toList()) {
                if (name.equals(entryName.invoke(entry))) {
                    Object pos = entryDestination.invoke(entry);
                    // True means the teleport method ran without throwing, not that the player was
                    // confirmed to have moved.
                    posTeleport.invoke(pos, player);
                    return true;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.debug("[AdminPanel] Warp teleport failed", e);
        }

        return false;
    }

    /** Records the player's current position under {@code name} and marks the warp data dirty. */
    public static boolean create(ServerPlayer player, String name) {
        Object m = isLoaded() ? manager() : null;
        if (m == null) {
            return false;
        }

        try {
            // The position comes from the player's current location through the constructor that
            // takes an Entity. markDirty then reads the instance field again so the change is
            // saved.
            addDestination.invoke(m, name, posOfEntity.newInstance(player), player);
            markDirty.invoke(instance.get(null));
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.debug("[AdminPanel] Warp creation failed", e);
            return false;
        }
    }

    public static boolean delete(String name) {
        Object m = isLoaded() ? manager() : null;
        if (m == null) {
            return false;
        }

        try {
            // Only a true result, which reports that the named warp existed, marks the data dirty.
            // An unknown name returns false without touching it.
            boolean done = (boolean) deleteDestination.invoke(m, name);
            if (done) {
                markDirty.invoke(instance.get(null));
            }
            return done;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.debug("[AdminPanel] Warp deletion failed", e);
            return false;
        }
    }
}
