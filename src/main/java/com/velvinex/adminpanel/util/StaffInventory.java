package com.velvinex.adminpanel.util;

import com.velvinex.lib.ArcadiaMessages;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Swaps a staff member between their personal inventory and a separate staff inventory.
 *
 * <p>The personal inventory is captured to an {@link InventoryBackupManager} swap point before
 * anything else changes, and PlayerSync is suspended for as long as the session lasts. Going off
 * duty captures the staff inventory and puts the personal one back. The duty state is kept as an
 * entity tag together with the session's "since" stamp, so a player who joins while still on duty
 * is settled from the stored swap points on the server tick.</p>
 */
public final class StaffInventory {

    /**
     * Players on duty are settled from entity tags and disk swap points; the maps below only hold
     * what is in memory since the last join.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The two swap-point reasons a session writes. */
    public static final String REASON_PERSONAL = "staff_personal";
    public static final String REASON_STAFF = "staff_duty";

    /** Entity tag marking "currently on duty". */
    private static final String ON_DUTY_TAG = "arcadia_staff_inventory";

    /** Entity tag prefix carrying the session's backup "since" stamp. */
    private static final String SINCE_PREFIX = "arcadia_staff_since:";

    /**
     * A live session: the moment of the swap backups and the personal inventory held in memory.
     * {@code staffLoaded} flips once the staff inventory has been put on the player.
     */
    private static final class Session {
        final long since;
        final InventoryBackupManager.Snapshot personal;
        volatile boolean staffLoaded;

        Session(long since, InventoryBackupManager.Snapshot personal) {
            this.since = since;
            this.personal = personal;
        }
    }

    /**
     * One entry per player from going on duty until endSession or quit; an async callback that
     * finds a different entry here drops its result.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();
    /** Players waiting to be settled, with whether they arrived dead. */
    private static final Map<UUID, Boolean> AWAITING = new ConcurrentHashMap<>();
    /** Players with an async swap lookup in flight; input is refused until it finishes. */
    private static final Set<UUID> BUSY = ConcurrentHashMap.newKeySet();
    /** Each player's own staff inventory, kept across off/on toggles (in memory only). */
    private static final Map<UUID, InventoryBackupManager.Snapshot> LAST_STAFF = new ConcurrentHashMap<>();
    /**
     * Counts only while players are queued; a settle pass runs every 20th such tick.
     */
    private static int tickCounter = 0;

    private StaffInventory() {}

    /** Whether {@code player} is currently on duty. */
    public static boolean isOnDuty(ServerPlayer player) {
        return player != null && player.entityTags().contains(ON_DUTY_TAG);
    }

    // ---- Player actions ----

    /**
     * Toggle the player's staff inventory. Refuses while a session is still settling, so input can
     * never race the swap.
     */
    public static void toggle(ServerPlayer player) {
        // Also refused while queued for settling, so a toggle can't start a session on top of an
        // inventory that hasn't been given back yet.
        if (BUSY.contains(player.getUUID()) || AWAITING.containsKey(player.getUUID())) {
            player.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("staffinv.busy", player)));
            return;
        }
        if (isOnDuty(player)) {
            goOffDuty(player);
        } else {
            goOnDuty(player);
        }
    }

    /**
     * Put the player on duty: write the personal swap point, suspend PlayerSync, set the entity
     * tags, clear the inventory, then load the staff inventory — from the player's last session in
     * memory, or from the newest staff swap point found asynchronously.
     */
    public static void goOnDuty(ServerPlayer player) {
        if (isOnDuty(player)) return;
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        if (!player.isAlive()) {
            // Dead players can't go on duty.
            player.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("staffinv.dead", player)));
            return;
        }
        // Don't swap while PlayerSync hasn't finished loading the inventory.
        if (!PlayerSyncCompat.isSynced(player)) {
            player.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("staffinv.syncing", player)));
            return;
        }
        AdminConfig.Data config = AdminConfig.get();
        if (!config.inventoryBackupEnabled) {
            player.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("staffinv.backups_off", player)));
            return;
        }

        // The same stamp goes into the personal swap point and the since tag, so a later settle
        // can find exactly this session's personal copy.
        long since = System.currentTimeMillis();
        // The personal inventory goes to disk before anything in this session touches it.
        InventoryBackupManager.Snapshot personal =
                InventoryBackupManager.captureSwap(player, REASON_PERSONAL, since);
        if (personal == null) {
            // The backup write failed: proceeding would leave no copy of the personal inventory.
            player.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("staffinv.backups_off", player)));
            return;
        }
        UUID uuid = player.getUUID();
        // Suspend PlayerSync for the length of the session.
        PlayerSyncCompat.suspend(player, true);
        // Tags go on before the inventory is emptied: a player lost from here on still joins with
        // the duty tag and the stamp, and is settled.
        player.addTag(ON_DUTY_TAG);
        player.addTag(SINCE_PREFIX + since);
        Session session = new Session(since, personal);
        SESSIONS.put(uuid, session);

        // Empty the player's inventory; the personal one is held by the session.
        InventoryBackupManager.restoreSwap(player, new InventoryBackupManager.Snapshot(
                personal.header(), InventoryBackupManager.emptyItems(), new ItemStack[0],
                personal.extras() == null ? null : List.of(), List.of()));

        // Removed, not read: the kept staff inventory is used once and put back by endSession.
        // Quitting forgets it, so the first shift after a join looks it up on disk.
        InventoryBackupManager.Snapshot kept = LAST_STAFF.remove(uuid);
        if (kept != null) {
            InventoryBackupManager.restoreSwap(player, kept);
            session.staffLoaded = true;
            player.sendSystemMessage(ArcadiaMessages.success(LanguageHelper.getText("staffinv.on", player)));
            AuditManager.record(player, AdminAction.INV_EDIT, uuid, player.getName().getString(), "staff inventory on");
            return;
        }

        // Holds off toggles and the tick settle until the lookup answers; the callback clears it
        // on every path.
        BUSY.add(uuid);
        InventoryBackupManager.findSwapAsync(server, uuid, List.of(REASON_STAFF), 0L,
                !PlayerSyncCompat.syncsInventory(), staff -> {
            BUSY.remove(uuid);
            ServerPlayer live = server.getPlayerList().getPlayer(uuid);
            // The player left, the session ended or was replaced, or they went off duty while the
            // lookup ran; the found inventory is not applied.
            if (live == null || SESSIONS.get(uuid) != session || !isOnDuty(live)) return;
            if (staff != null) {
                // Keep whatever the player picked up while the backup loaded.
                List<ItemStack> arrived = carried(live);
                InventoryBackupManager.restoreSwap(live, staff);
                handOver(live, arrived);
            }
            // Also set when nothing was found, so going off duty captures whatever the player now
            // carries as their staff inventory.
            session.staffLoaded = true;
            live.sendSystemMessage(ArcadiaMessages.success(LanguageHelper.getText("staffinv.on", live)));
            AuditManager.record(live, AdminAction.INV_EDIT, uuid, live.getName().getString(), "staff inventory on");
        });
    }

    /**
     * Take the player off duty. Without a session in memory the player is queued for the tick
     * settle instead, which restores the stored inventory.
     */
    public static void goOffDuty(ServerPlayer player) {
        if (!isOnDuty(player)) return;
        Session session = SESSIONS.get(player.getUUID());
        // Happens after a rejoin while on duty, since quitting drops the session. putIfAbsent
        // keeps an "arrived dead" flag already queued by onJoin.
        if (session == null) {
            // No session in memory: let the tick settle restore the stored inventory.
            AWAITING.putIfAbsent(player.getUUID(), Boolean.FALSE);
            player.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("staffinv.busy", player)));
            return;
        }
        endSession(player, session);
        player.sendSystemMessage(ArcadiaMessages.success(LanguageHelper.getText("staffinv.off", player)));
        AuditManager.record(player, AdminAction.INV_EDIT, player.getUUID(), player.getName().getString(), "staff inventory off");
    }

    /**
     * Swap the inventories back and resume PlayerSync: the staff inventory is captured (in memory
     * and to a disk swap point) before the personal one is restored.
     */
    private static void endSession(ServerPlayer player, Session session) {
        UUID uuid = player.getUUID();
        List<ItemStack> arrived = List.of();
        // If the capture fails nothing is kept in memory (goOnDuty already removed the entry), so
        // the carried items are handed over like an unloaded staff inventory's.
        if (session.staffLoaded) {
            InventoryBackupManager.Snapshot staff =
                    InventoryBackupManager.captureSwap(player, REASON_STAFF, System.currentTimeMillis());
            if (staff != null) {
                LAST_STAFF.put(uuid, staff);
            } else {
                arrived = carried(player);
            }
        } else {
            // The staff inventory never loaded: hand over whatever the player is carrying.
            arrived = carried(player);
        }
        InventoryBackupManager.restoreSwap(player, session.personal);
        handOver(player, arrived);
        // PlayerSync resumes last, only after the personal inventory is back and the duty tags are
        // gone.
        clearFlag(player);
        SESSIONS.remove(uuid);
        BUSY.remove(uuid);
        PlayerSyncCompat.resume(player, "adminpanel-staff-inventory-off");
    }

    // ---- Lifecycle hooks ----

    /** Quit mid-session: end the session from memory right away and forget the player. */
    public static void onQuit(ServerPlayer player) {
        UUID uuid = player.getUUID();
        AWAITING.remove(uuid);
        Session session = SESSIONS.get(uuid);
        // The session is dropped below either way, so a dead player comes back tagged but without
        // a session and goes through settle.
        if (session != null && isOnDuty(player) && !player.isDeadOrDying()) {
            // A dead player keeps the tag and is settled from the swap point on the next join.
            endSession(player, session);
        }
        SESSIONS.remove(uuid);
        BUSY.remove(uuid);
        LAST_STAFF.remove(uuid);
        PlayerSyncCompat.forget(uuid);
    }

    /** Ends every live session of an online, living player before the server stops. */
    public static void onServerStopping(MinecraftServer server) {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            Session session = SESSIONS.get(player.getUUID());
            if (session != null && isOnDuty(player) && !player.isDeadOrDying()) {
                endSession(player, session);
            }
        }
    }

    /**
     * Clears memory only; on-duty tags stay on the players and are settled on their next join.
     */
    public static void shutdown() {
        SESSIONS.clear();
        LAST_STAFF.clear();
        AWAITING.clear();
        BUSY.clear();
        PlayerSyncCompat.reset();
        tickCounter = 0;
    }

    /** Queues a player who joins while still on duty for settling. */
    public static void onJoin(ServerPlayer player) {
        if (!isOnDuty(player)) return;
        // Put overwrites an earlier entry; a player who is dying or fallen on arrival is never
        // settled with CLEAR.
        AWAITING.put(player.getUUID(), player.isDeadOrDying() || PlayerSyncCompat.isFallen(player));
    }

    /** Once a second, settles queued players who are alive, synced and not busy. */
    public static void onServerTick(MinecraftServer server) {
        if (AWAITING.isEmpty()) return;
        if (++tickCounter < 20) return;
        tickCounter = 0;
        // Removing entries while iterating is allowed on a ConcurrentHashMap; players skipped here
        // are tried again a second later.
        for (Map.Entry<UUID, Boolean> e : AWAITING.entrySet()) {
            UUID uuid = e.getKey();
            ServerPlayer player = server.getPlayerList().getPlayer(uuid);
            if (player == null) { AWAITING.remove(uuid); continue; }
            // Wait until the player is alive again.
            if (!player.isAlive() || PlayerSyncCompat.isFallen(player)) continue;
            // Wait until PlayerSync has loaded the player and no lookup is running.
            if (!PlayerSyncCompat.isSynced(player) || BUSY.contains(uuid)) continue;
            // Dequeued before settle so the next pass can't settle twice; settle marks the player
            // busy for its lookup.
            AWAITING.remove(uuid);
            settle(server, player, e.getValue());
        }
    }

    /** How a player who joins on duty is settled. */
    public enum Arrival {
        /** PlayerSync already restored the player's own inventory — only the tags are cleared. */
        CLEAR,
        /** Restore this session's personal swap point. */
        RESTORE_SESSION,
        /** No session stamp: restore the newest personal or staff swap point. */
        RESTORE_LEGACY
    }

    /**
     * CLEAR needs a stamp, PlayerSync syncing inventory and an alive arrival. Examples: (true,
     * true, true) gives RESTORE_SESSION; (false, true, false) gives RESTORE_LEGACY.
     */
    public static Arrival decide(boolean hasSince, boolean syncsInventory, boolean arrivedDead) {
        if (hasSince && syncsInventory && !arrivedDead) return Arrival.CLEAR;
        return hasSince ? Arrival.RESTORE_SESSION : Arrival.RESTORE_LEGACY;
    }

    private static void settle(MinecraftServer server, ServerPlayer player, boolean arrivedDead) {
        UUID uuid = player.getUUID();
        long since = sinceOf(player);
        Arrival arrival = decide(since > 0L, PlayerSyncCompat.syncsInventory(), arrivedDead);
        if (arrival == Arrival.CLEAR) {
            // PlayerSync already restored the player's own inventory.
            LOGGER.info("[Arcadia] {} arrived on duty; PlayerSync already restored their own inventory",
                    player.getName().getString());
            clearFlag(player);
            player.sendSystemMessage(ArcadiaMessages.success(
                    LanguageHelper.getText("staffinv.recovered", player)));
            return;
        }
        LOGGER.info("[Arcadia] {} arrived on duty; giving their stored inventory back", player.getName().getString());
        // Suspend PlayerSync while the stored inventory is looked up.
        PlayerSyncCompat.suspend(player, false);
        BUSY.add(uuid);
        // With a session stamp, only that session's personal swap point counts.
        List<String> reasons = arrival == Arrival.RESTORE_SESSION
                ? List.of(REASON_PERSONAL) : List.of(REASON_PERSONAL, REASON_STAFF);
        // A negative stamp parsed from a tag is clamped to 0; in legacy mode the stamp is already
        // 0.
        InventoryBackupManager.findSwapAsync(server, uuid, reasons, Math.max(0L, since), true, stored -> {
            BUSY.remove(uuid);
            ServerPlayer live = server.getPlayerList().getPlayer(uuid);
            if (live == null || !isOnDuty(live)) return;
            // Only a personal swap point is put on the player. A staff one found in legacy mode
            // leaves the current inventory as it is, with no error message.
            if (stored != null && REASON_PERSONAL.equals(stored.header().reason())) {
                InventoryBackupManager.restoreSwap(live, stored);
                clearFlag(live);
                PlayerSyncCompat.resume(live, "adminpanel-staff-inventory-recovered");
                live.sendSystemMessage(ArcadiaMessages.success(LanguageHelper.getText("staffinv.recovered", live)));
                AuditManager.record(live, AdminAction.INV_EDIT, uuid, live.getName().getString(),
                        "staff inventory recovered after an interrupted session");
                return;
            }
            // No personal swap point to restore: still clear the tags and resume PlayerSync.
            if (stored == null) {
                LOGGER.warn("[Arcadia] No stored inventory for {} coming off duty", live.getName().getString());
                live.sendSystemMessage(ArcadiaMessages.error(
                        LanguageHelper.getText("staffinv.not_found", live)));
            }
            clearFlag(live);
            PlayerSyncCompat.resume(live, "adminpanel-staff-inventory-recovered");
        });
    }

    /** The session stamp on an entity, or {@code 0} if the tag is missing/garbled. */
    static long sinceOf(ServerPlayer player) {
        // The first stamp tag wins; a stamp that fails to parse counts as missing, so settle falls
        // back to RESTORE_LEGACY.
        for (String tag : player.entityTags()) {
            if (tag.startsWith(SINCE_PREFIX)) {
                try {
                    return Long.parseLong(tag.substring(SINCE_PREFIX.length()));
                } catch (NumberFormatException ignored) {
                    return 0L;
                }
            }
        }
        return 0L;
    }

    /** Removes the duty tag and any session stamp tags. */
    private static void clearFlag(ServerPlayer player) {
        player.removeTag(ON_DUTY_TAG);
        // Iterates a copy because removeTag changes the tag set.
        for (String tag : List.copyOf(player.entityTags())) {
            if (tag.startsWith(SINCE_PREFIX)) {
                player.removeTag(tag);
            }
        }
    }

    /** The non-empty stacks the player carries right now. */
    private static List<ItemStack> carried(ServerPlayer player) {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack stack : InventoryAccess.readOnline(player)) {
            if (!stack.isEmpty()) {
                out.add(stack);
            }
        }
        return out;
    }

    private static void handOver(ServerPlayer player, List<ItemStack> stacks) {
        if (stacks.isEmpty()) return;
        for (ItemStack stack : stacks) {
            // Whatever doesn't fit is dropped at the player rather than discarded.
            if (!player.getInventory().add(stack) || !stack.isEmpty()) {
                player.drop(stack, false);
            }
        }
        InventoryAccess.resync(player);
    }

    /** The reasons the swap store should be searched with (personal first, staff second). */
    public static List<String> reasons() {
        return List.of(REASON_PERSONAL, REASON_STAFF);
    }

    /** Whether {@code uuid} has a live on-duty session. */
    public static boolean hasSession(UUID uuid) {
        return SESSIONS.containsKey(uuid);
    }

    /** Whether {@code uuid} is waiting to be settled or has a lookup in flight. */
    public static boolean isSettling(UUID uuid) {
        return BUSY.contains(uuid) || AWAITING.containsKey(uuid);
    }

}
