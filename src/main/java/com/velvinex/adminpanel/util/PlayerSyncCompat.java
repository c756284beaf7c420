package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

/**
 * Softly interoperates with PlayerSync.
 * It does nothing unless that mod is installed,
 * and even then only touches the player entity tag it already uses to decide
 * whether an inventory is its own.
 *
 * <p>Why any of this exists: PlayerSync keeps players' inventories in a database and puts them back
 * when they join. A change made to an inventory before that restore, or left unsaved, is overwritten from the database.
 *
 * <p>All access to PlayerSync is reflective: if its names change we stay loaded,
 * log it, and assume it holds the inventory.
 */
public final class PlayerSyncCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Id passed to Platform.isModLoaded.
     */
    public static final String MOD_ID = "playersync";

    /** The tag PlayerSync gates on. Presence means it holds this player's inventory. */
    private static final String SYNCED_TAG = "player_synced";

    /**
     * Assumed length of PlayerSync's restore after login, used only when its set of players
     * whose join-time restore hasn't finished can't be read.
     */
    private static final long FALLBACK_GRACE_MS = 60_000L;

    /**
     * Reflective lookups are cached across calls. Nothing in this class clears broken, so after
     * one failed save the hook stays off for the rest of the run.
     */
    private static volatile Method saveNow;
    private static volatile boolean broken = false;
    /**
     * pending is written before pendingResolved is set, so a reader that sees pendingResolved true
     * also sees pending.
     */
    private static volatile Set<?> pending;
    private static volatile boolean pendingResolved = false;

    private static volatile Supplier<Boolean> syncInventory;

    /**
     * Same pattern: fallen is written before fallenResolved under the class lock and read without
     * it afterwards.
     */
    private static volatile Method fallen;
    private static volatile boolean fallenResolved = false;

    /** Players whose {@link #SYNCED_TAG} we've removed. */
    private static final Set<UUID> SUSPENDED = ConcurrentHashMap.newKeySet();

    /** Test override for {@link #isLoaded()}; {@code null} checks the real mod list. */
    private static volatile Boolean testLoaded;

    /**
     * Recorded saves. Collected rather than written so a test leaves the
     * database alone and can assert on exactly which writes were offered.
     */
    public static final List<String> TEST_SAVES = new CopyOnWriteArrayList<>();

    /** False stands in for SYNC_INVENTORY being turned off. */
    private static volatile boolean testSyncsInventory = true;

    private PlayerSyncCompat() {}

    /**
     * Pins what PlayerSync reports so tests are hermetic, and clears anything
     * a previous test recorded. {@code null} goes back to reading reality.
     */
    public static void testOverride(Boolean loaded, boolean syncsInventory) {
        // Reflective caches are not reset; only the override, the inventory flag and the recorded
        // saves change.
        testLoaded = loaded;
        testSyncsInventory = syncsInventory;
        TEST_SAVES.clear();
    }

    /** Whether the PlayerSync mod is present. */
    public static boolean isLoaded() {
        // Read the volatile once so the null check and the return see the same value.
        Boolean test = testLoaded;
        if (test != null) {
            return test;
        }
        return Platform.isModLoaded(MOD_ID);
    }

    /**
     * Whether PlayerSync is actually syncing inventories, read from its
     * {@code SYNC_INVENTORY} setting. Answers true when the setting cannot be read.
     */
    public static boolean syncsInventory() {
        if (!isLoaded()) {
            return false;
        }
        if (testLoaded != null) {
            return testSyncsInventory;
        }
        Supplier<Boolean> s = syncInventory;
        if (s == null) {
            try {
                Class<?> cfg =
                        Class.forName(
                                "vip.fubuki.playersync.config.JdbcConfig",
                                true,
                                PlayerSyncCompat.class.getClassLoader());
                // A static field, hence get(null). Its value is queried through its own get() on
                // every read.
                Object value = cfg.getField("SYNC_INVENTORY").get(null);
                Method get = value.getClass().getMethod("get");
                // Capture the config value and its getter so later reads skip the lookup.
                s =
                        () -> {
                            try {
                                // Anything but Boolean.FALSE, including null, counts as syncing.
                                return !Boolean.FALSE.equals(get.invoke(value));
                            } catch (Throwable t) {
                                return true;
                            }
                        };
            } catch (Throwable t) {
                // The fallback is cached too, so a failed lookup is not retried.
                s = () -> true; // assume inventories are synced
            }
            syncInventory = s;
        }
        return s.get();
    }

    /**
     * Whether PlayerSync reports this player as fallen through its revive support.
     *
     * <p>False whenever the mod is absent, a test override is set, or the lookup fails.
     */
    public static boolean isFallen(ServerPlayer player) {
        // Tests never reach the reflection below.
        if (!isLoaded() || testLoaded != null) {
            return false;
        }
        if (!fallenResolved) {
            synchronized (PlayerSyncCompat.class) {
                if (!fallenResolved) {
                    try {
                        Class<?> sync =
                                Class.forName(
                                        "vip.fubuki.playersync.sync.VanillaSync",
                                        true,
                                        PlayerSyncCompat.class.getClassLoader());
                        fallen = sync.getMethod("isReviveMeFallen", Player.class);
                    } catch (Throwable ignored) {
                        // Resolved-to-null is the answer, not an error.
                    }
                    // Set even on failure, so the lookup runs at most once and fallen stays null
                    // after a miss.
                    fallenResolved = true;
                }
            }
        }
        Method m = fallen;
        if (m == null) {
            return false;
        }
        try {
            // Only Boolean.TRUE counts; null or any other result means not fallen.
            return Boolean.TRUE.equals(m.invoke(null, player));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Removes PlayerSync's tag from a player so it stops treating their inventory as its own.
     *
     * @param saveFirst write the current inventory through before suspending.
     * @return whether this call did the suspending, so the owner knows whether it must
     *     later {@link #resume}.
     */
    public static boolean suspend(ServerPlayer player, boolean saveFirst) {
        // A player without the tag isn't PlayerSync's to suspend. Returning false tells the caller
        // not to resume.
        if (!isLoaded() || !player.entityTags().contains(SYNCED_TAG)) {
            return false;
        }
        // Must save before the tag is removed and the player joins SUSPENDED: saveNow skips
        // untagged and suspended players.
        if (saveFirst) {
            saveNow(player, "adminpanel-staff-inventory-on");
        }
        player.removeTag(SYNCED_TAG);
        SUSPENDED.add(player.getUUID());
        return true;
    }

    /** Hands an inventory back to PlayerSync: retag, then save. */
    public static void resume(ServerPlayer player, String label) {
        // Only players this class suspended are retagged and saved; a repeat call does nothing.
        if (!SUSPENDED.remove(player.getUUID())) {
            return;
        }
        // The player leaves SUSPENDED and regains the tag before saving, otherwise saveNow would
        // skip them.
        player.addTag(SYNCED_TAG);
        saveNow(player, label);
    }

    /** Whether PlayerSync is currently suspended for this player. */
    public static boolean isSuspended(UUID uuid) {
        return SUSPENDED.contains(uuid);
    }

    /** Drops a player from the suspended set without retagging or saving. */
    public static void forget(UUID uuid) {
        // The tag is not re-added.
        SUSPENDED.remove(uuid);
    }

    /** Clears all suspensions. */
    public static void reset() {
        // Like forget for every player: no tags are restored.
        SUSPENDED.clear();
    }

    /**
     * Whether PlayerSync has finished restoring {@code player}'s inventory, judged by the
     * {@value #SYNCED_TAG} tag and its set of players whose restore hasn't finished.
     * True when the mod is absent or the player is suspended.
     */
    public static boolean isSynced(ServerPlayer player) {
        if (!isLoaded()) {
            return true;
        }
        // Suspended players count as synced here; saveNow still skips them through its own check.
        if (SUSPENDED.contains(player.getUUID())) {
            return true;
        }
        if (!player.entityTags().contains(SYNCED_TAG)) {
            return false;
        }
        if (testLoaded != null) {
            return true;
        }
        Set<?> notCompleted = pendingSet();
        if (notCompleted != null) {
            // The set holds string UUIDs, so membership is checked with getStringUUID().
            return !notCompleted.contains(player.getStringUUID());
        }
        // The pending set couldn't be read: treat the restore as done once the grace
        // period after login has passed.
        LoginTracker.LoginRecord login = LoginTracker.getInstance().get(player.getUUID());
        // No login record counts as synced. Otherwise a player who logged in at time t reads
        // unsynced until t + 60 s.
        return login == null || (System.currentTimeMillis() - login.lastLoginMs()) > FALLBACK_GRACE_MS;
    }

    /**
     * PlayerSync's mid-restore UUID set, resolved once. {@code null} means "absent or read failed",
     * and isSynced then falls back to the grace timer.
     */
    private static Set<?> pendingSet() {
        // Fast path without the lock once resolved.
        if (pendingResolved) {
            return pending;
        }
        synchronized (PlayerSyncCompat.class) {
            if (pendingResolved) {
                return pending;
            }
            try {
                Class<?> sync =
                        Class.forName(
                                "vip.fubuki.playersync.sync.VanillaSync",
                                true,
                                PlayerSyncCompat.class.getClassLoader());
                Field f = sync.getField("syncNotCompletedPlayer");
                Object value = f.get(null);
                // A non-Set value leaves pending null without a warning, and the grace timer
                // applies.
                if (value instanceof Set<?> set) {
                    pending = set;
                }
            } catch (Throwable t) {
                LOGGER.warn(
                        "[AdminPanel] PlayerSync restore gate not found, assuming a {}s restore window after login: {}",
                        FALLBACK_GRACE_MS / 1000,
                        t.toString());
            }
            // Marked resolved even on failure, so the warning logs at most once and the lookup is
            // not retried.
            pendingResolved = true;
            return pending;
        }
    }

    /** Whether writes to offline players are blocked while PlayerSync is loaded. */
    public static boolean blocksOfflineWrites() {
        // The config flag only matters while PlayerSync is loaded.
        return isLoaded() && AdminConfig.get().playerSyncBlockOfflineWrites;
    }

    /**
     * Asks PlayerSync to save an online player's inventory right now, so a staff change
     * isn't undone by the old inventory being restored later. Skipped while the player is
     * suspended or their restore hasn't finished.
     */
    public static void saveNow(ServerPlayer player, String label) {
        if (!isLoaded() || !isSynced(player)) {
            return;
        }

        // Needed because isSynced answers true for suspended players.
        if (SUSPENDED.contains(player.getUUID())) {
            return;
        }
        // Tests record the offer and stop short of the database.
        if (testLoaded != null) {
            TEST_SAVES.add(label);
            return;
        }
        // Set by the first failure below; every later call returns here.
        if (broken) {
            return;
        }
        try {
            Method m = saveNow;
            if (m == null) {
                Class<?> sync =
                        Class.forName(
                                "vip.fubuki.playersync.sync.VanillaSync",
                                true,
                                PlayerSyncCompat.class.getClassLoader());
                m =
                        sync.getMethod(
                                "snapshotAndQueueSave",
                                Player.class,
                                String.class);
                // Resolved on the first real save and reused afterwards.
                saveNow = m;
            }
            // A static method, hence the null receiver.
            m.invoke(null, player, label);
        } catch (Throwable t) {
            // Best-effort: any failure disables the hook; PlayerSync's periodic save still runs.
            broken = true;
            LOGGER.warn(
                    "[AdminPanel] PlayerSync save hook unavailable, relying on its periodic save: {}",
                    t.toString());
        }
    }
}
