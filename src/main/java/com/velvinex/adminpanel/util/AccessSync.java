package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.mixin.StoredUserEntryAccessor;
import com.velvinex.adminpanel.mixin.StoredUserListAccessor;
import com.velvinex.lib.ServerContext;
import com.velvinex.lib.data.DatabaseManager;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.server.players.StoredUserEntry;
import net.minecraft.server.players.StoredUserList;
import net.minecraft.server.players.UserWhiteListEntry;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Shares the vanilla whitelist and operator list between the servers of one group through a shared database table.
 *
 * <p>
 * Each running server reconciles its own lists with the shared table on an interval: what changed locally since the previous pass is pushed, and rows written by other servers are applied. The previous pass is kept in memory so removals can be detected.
 *
 * <p>
 * Reads and writes to the shared table run on a background thread. The vanilla lists are only read and written on the server thread through MinecraftServer.submit.
 */
public final class AccessSync {

    /** Table list marker for the whitelist. */
    static final String WHITELIST = "whitelist";
    /** Table list marker for the operator list. */
    static final String OPS = "ops";

    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean syncWhitelist() {
        return AdminConfig.get().accessSyncWhitelist;
    }

    private static boolean syncOps() {
        return AdminConfig.get().accessSyncOps;
    }

    /** The sharing group from the config, or "default". */
    private static String group() {
        String g = AdminConfig.get().accessSyncGroup;
        // A blank or missing group falls back to "default", and other values are trimmed, so "
        // lobby " and "lobby" share rows.
        return g == null || g.isBlank() ? "default" : g.trim();
    }

    private static volatile ScheduledExecutorService io;
    private static volatile MinecraftServer server;
    /** Null until the first successful pass, because the first pass has nothing to diff against. */
    private static volatile Snapshot previous;

    private AccessSync() {
    }

    public static boolean active() {
        // With both sync flags off or no active database, start() schedules nothing and every pass
        // returns at once.
        return (syncWhitelist() || syncOps()) && DatabaseManager.isDatabaseActive();
    }

    /** A whitelist or operator list entry. */
    public record Entry(UUID uuid, String name, int level, boolean bypass) {
        /** The fields that make an edit; the name does not count. */
        boolean sameAs(Entry other) {
            // Only level and bypass count, so a renamed player is not pushed again. The uuid is
            // not compared because callers already look entries up by uuid.
            return other != null && level == other.level && bypass == other.bypass;
        }
    }

    /** A row of the shared table. */
    public record Row(String list, UUID uuid, String name, int level, boolean bypass, boolean removed,
            long updatedAt, String serverId) {
    }

    /** The state of both lists at one pass. */
    public record Snapshot(Map<UUID, Entry> whitelist, Map<UUID, Entry> ops) {
        Map<UUID, Entry> of(String list) {
            // Any marker other than OPS yields the whitelist.
            return list.equals(OPS) ? ops : whitelist;
        }
    }

    /** What a pass has to do, and what the snapshot becomes if it all goes through. */
    public record Plan(List<Row> push, List<Row> apply, Snapshot expected) {
    }

    public static synchronized void start(MinecraftServer s) {
        server = s;
        // Cleared so the first pass after a start never diffs against a snapshot from an earlier
        // run.
        previous = null;
        if (!active()) return;

        // At least 3 seconds, so a configured 0 or 1 becomes 3.
        int period = Math.max(3, AdminConfig.get().accessSyncIntervalSeconds);
        io = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "AdminPanel-AccessSync");
            t.setDaemon(true);
            return t;
        });
        // With a fixed delay on one thread, passes never overlap and each starts a full period
        // after the previous one ends. The first pass waits 5 seconds.
        io.scheduleWithFixedDelay(AccessSync::cycleSafely, 5, period, TimeUnit.SECONDS);
        LOGGER.info("[AdminPanel] Whitelist/operator sync on (group {}, every {} s, whitelist {}, ops {})", group(),
                period, syncWhitelist(), syncOps());
    }

    public static synchronized void stop() {
        ScheduledExecutorService e = io;
        // Interrupts a running pass; clearing server makes any pass still queued return at once.
        if (e != null) e.shutdownNow();
        io = null;
        server = null;
        previous = null;
    }

    /**
     * Request a pass soon instead of waiting for the next interval.
     */
    public static void requestSync() {
        ScheduledExecutorService e = io;
        if (e == null) return;
        try {
            // Runs on the same single thread as scheduled passes, so it never overlaps one. After
            // stop the executor rejects the task, and that is ignored.
            e.execute(AccessSync::cycleSafely);
        } catch (RuntimeException ignored) {
        }
    }

    private static void cycleSafely() {
        MinecraftServer s = server;
        if (s == null || !active()) return;
        try {
            // The vanilla lists are read on the server thread; the 10-second waits keep a stalled
            // server from holding this thread.
            Snapshot local = s.submit(() -> snapshot(s)).get(10, TimeUnit.SECONDS);
            Plan plan = exchange(local, previous);
            if (!plan.apply().isEmpty()) {
                s.submit(() -> apply(s, plan.apply())).get(10, TimeUnit.SECONDS);
            }
            // Advanced only after push and apply both succeeded. On any failure the old snapshot
            // stays, so the next pass diffs against it and pushes the same changes again.
            previous = plan.expected();
        } catch (Exception e) {
            LOGGER.warn("[AdminPanel] Whitelist/operator sync pass failed: {}", e.toString());
        }
    }

    /** The user of a stored list entry, read through an invoker mixin; null when it cannot be read. */
    @Nullable
    private static NameAndId userOf(StoredUserEntry<NameAndId> entry) {
        try {
            // Through an invoker mixin: reflection by the Mojang name fails under a production
            // runtime's names, and an entry read as null would be pushed as removed.
            return (NameAndId) ((StoredUserEntryAccessor) entry).arcadia$getUser();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** This server's state. MAIN THREAD ONLY. */
    public static Snapshot snapshot(MinecraftServer s) {
        PlayerList players = s.getPlayerList();
        Map<UUID, Entry> wl = new HashMap<>();
        for (UserWhiteListEntry e : players.getWhiteList().getEntries()) {
            NameAndId gp = userOf(e);
            if (gp != null && gp.id() != null) {
                // Whitelist entries have no level or bypass; 0 and false mean sameAs never reports
                // a whitelist edit.
                wl.put(gp.id(), new Entry(gp.id(), name(gp), 0, false));
            }
        }
        Map<UUID, Entry> ops = new HashMap<>();
        for (ServerOpListEntry e : players.getOps().getEntries()) {
            NameAndId gp = userOf(e);
            if (gp != null && gp.id() != null) {
                ops.put(gp.id(), new Entry(gp.id(), name(gp), e.permissions().level().id(),
                        e.getBypassesPlayerLimit()));
            }
        }
        return new Snapshot(wl, ops);
    }

    private static String name(NameAndId gp) {
        // A null name becomes "" so write() can take its length.
        return gp.name() == null ? "" : gp.name();
    }

    /**
     * The decision of a pass: this server's changes since the previous pass are pushed, and table rows that differ from this server's state are applied. Rows pushed in this pass are never applied back.
     *
     * <p>
     * On the first pass nothing counts as removed; only entries the table lacks are pushed.
     *
     * <p>
     * Pure on its arguments.
     */
    public static Plan plan(@Nullable Snapshot previous, Snapshot local, List<Row> db,
            long now, String serverId, boolean whitelist, boolean ops) {
        List<Row> push = new ArrayList<>();
        List<Row> apply = new ArrayList<>();
        // Expected starts as this server's state, so a list that is not synced stays as it is
        // locally.
        Map<UUID, Entry> expWl = new HashMap<>(local.whitelist());
        Map<UUID, Entry> expOps = new HashMap<>(local.ops());
        if (whitelist) planList(WHITELIST, previous, local, db, now, serverId, push, apply, expWl);
        if (ops) planList(OPS, previous, local, db, now, serverId, push, apply, expOps);
        return new Plan(push, apply, new Snapshot(expWl, expOps));
    }

    private static void planList(String list, @Nullable Snapshot previous, Snapshot local, List<Row> db,
            long now, String serverId, List<Row> push, List<Row> apply, Map<UUID, Entry> expected) {
        Map<UUID, Entry> here = local.of(list);
        Map<UUID, Row> rows = new HashMap<>();
        // Rows are keyed by uuid; if the table returns two rows for one uuid, the later one wins.
        for (Row r : db) if (r.list().equals(list)) rows.put(r.uuid(), r);

        Set<UUID> pushed = new HashSet<>();
        if (previous != null) {
            Map<UUID, Entry> before = previous.of(list);
            for (Entry e : here.values()) {
                Entry old = before.get(e.uuid());
                // New or edited since the previous pass. Example: before has level 2, now 4, so a
                // row with level 4 is pushed.
                if (old == null || !e.sameAs(old)) {
                    push.add(new Row(list, e.uuid(), e.name(), e.level(), e.bypass(), false, now, serverId));
                    pushed.add(e.uuid());
                }
            }
            for (Entry old : before.values()) {
                // Gone since the previous pass, so it is pushed as a removed row and other servers
                // drop it too.
                if (!here.containsKey(old.uuid())) {
                    push.add(new Row(list, old.uuid(), old.name(), old.level(), old.bypass(), true, now, serverId));
                    pushed.add(old.uuid());
                }
            }
        } else {
            // First pass: push only what the table lacks; nothing is treated as removed yet.
            for (Entry e : here.values()) {
                // A local entry the table already has, even as a removed row, is not pushed, and
                // the loop below may then remove it here.
                if (!rows.containsKey(e.uuid())) {
                    push.add(new Row(list, e.uuid(), e.name(), e.level(), e.bypass(), false, now, serverId));
                    pushed.add(e.uuid());
                }
            }
        }

        for (Row r : rows.values()) {
            // Entries pushed in this pass are not applied back from the table.
            if (pushed.contains(r.uuid())) continue;
            Entry mine = here.get(r.uuid());
            if (r.removed()) {
                // A removal only matters while the entry is still here.
                if (mine != null) {
                    apply.add(r);
                    expected.remove(r.uuid());
                }
            } else {
                Entry wanted = new Entry(r.uuid(), r.name(), r.level(), r.bypass());
                // A missing entry is always added, and for ops a differing level or bypass is
                // applied too. Whitelist rows carry nothing else to compare.
                if (mine == null || (list.equals(OPS) && !wanted.sameAs(mine))) {
                    apply.add(r);
                    expected.put(r.uuid(), wanted);
                }
            }
        }
    }

    /** Run one pass on the shared database. IO THREAD. */
    public static Plan exchange(Snapshot local, @Nullable Snapshot previous) throws SQLException {
        try (Connection c = DatabaseManager.getConnection()) {
            return exchange(c, group(), ServerContext.SERVER_ID, local, previous, syncWhitelist(), syncOps());
        }
    }

    /** The pass itself, on a given connection. */
    public static Plan exchange(Connection c, String group, String serverId, Snapshot local,
            @Nullable Snapshot previous, boolean whitelist, boolean ops) throws SQLException {
        List<Row> db = read(c, group);
        // Every row pushed in one pass shares this wall-clock timestamp.
        Plan plan = plan(previous, local, db, System.currentTimeMillis(), serverId, whitelist, ops);
        if (!plan.push().isEmpty()) write(c, group, plan.push());
        return plan;
    }

    public static List<Row> read(Connection c, String group) throws SQLException {
        List<Row> out = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT list, uuid, name, level, bypass, removed, updated_at, server_id "
                        + "FROM arcadia_admin_access WHERE grp = ?")) {
            ps.setString(1, group);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    try {
                        // A row whose uuid does not parse is skipped rather than failing the pass.
                        // Any nonzero bypass or removed value reads as true.
                        out.add(new Row(rs.getString(1), UUID.fromString(rs.getString(2)),
                                rs.getString(3), rs.getInt(4), rs.getInt(5) != 0, rs.getInt(6) != 0,
                                rs.getLong(7), rs.getString(8)));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        return out;
    }

    public static void write(Connection c, String group, List<Row> rows) throws SQLException {
        // ON DUPLICATE KEY UPDATE is MySQL/MariaDB syntax, so a row with an existing key is
        // overwritten in place and only the latest state is kept.
        try (PreparedStatement ps = c.prepareStatement(
                "INSERT INTO arcadia_admin_access"
                        + " (list, grp, uuid, name, level, bypass, removed, updated_at, server_id)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
                        + " ON DUPLICATE KEY UPDATE name = VALUES(name), level = VALUES(level),"
                        + " bypass = VALUES(bypass), removed = VALUES(removed),"
                        + " updated_at = VALUES(updated_at), server_id = VALUES(server_id)")) {
            for (Row r : rows) {
                ps.setString(1, r.list());
                ps.setString(2, group);
                ps.setString(3, r.uuid().toString());
                // Names are cut to 32 characters, so a 40-character name is stored as its first
                // 32.
                ps.setString(4, r.name().length() > 32 ? r.name().substring(0, 32) : r.name());
                ps.setInt(5, r.level());
                ps.setInt(6, r.bypass() ? 1 : 0);
                ps.setInt(7, r.removed() ? 1 : 0);
                ps.setLong(8, r.updatedAt());
                ps.setString(9, r.serverId());
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

    /** The raw entries map of a stored user list. Null when it cannot be reached; callers fall back to the list API. */
    @Nullable
    private static Map<String, Object> entriesOf(StoredUserList<?, ?> list) {
        // After one failure, bulk access is not retried for the rest of the run, and
        // the warning is logged only once.
        if (listMapFailed) return null;
        try {
            // Through an accessor mixin, for the same reason as userOf.
            return ((StoredUserListAccessor) list).arcadia$map();
        } catch (RuntimeException e) {
            listMapFailed = true;
            LOGGER.warn("[AdminPanel] Whitelist/operator lists not reachable in bulk, writing them row by row: {}", e.toString());
            return null;
        }
    }

    private static boolean listMapFailed;

    private static void save(StoredUserList<?, ?> list, String what) {
        try {
            // An IOException is logged, not thrown. The in-memory change stands and the other list
            // is still saved.
            list.save();
        } catch (IOException e) {
            LOGGER.warn("[AdminPanel] Could not save the {} after an access sync pass: {}", what, e.toString());
        }
    }

    /** Apply changes onto this server. MAIN THREAD ONLY. */
    public static void apply(MinecraftServer s, List<Row> rows) {
        PlayerList players = s.getPlayerList();
        // Where the raw maps are reachable, entries are edited there and each list is saved once
        // at the end; otherwise the vanilla list API is used.
        Map<String, Object> whitelist = entriesOf(players.getWhiteList());
        Map<String, Object> ops = entriesOf(players.getOps());
        boolean whitelistChanged = false;
        boolean opsChanged = false;
        boolean whitelistShrank = false;
        for (Row r : rows) {
            NameAndId gp = new NameAndId(r.uuid(), r.name());
            ServerPlayer online = players.getPlayer(r.uuid());
            if (r.list().equals(WHITELIST)) {
                if (r.removed()) {
                    if (whitelist != null) {
                        whitelist.remove(r.uuid().toString());
                    } else {
                        players.getWhiteList().remove(gp);
                    }
                    whitelistShrank = true;
                } else {
                    if (whitelist != null) {
                        whitelist.put(r.uuid().toString(), new UserWhiteListEntry(gp));
                    } else {
                        players.getWhiteList().add(new UserWhiteListEntry(gp));
                    }
                }
                whitelistChanged = true;
                LOGGER.info("[AdminPanel] Access sync: {} {} the whitelist (from {})", r.name(),
                        r.removed() ? "removed from" : "added to", r.serverId());
            } else {
                if (r.removed()) {
                    if (ops != null) {
                        ops.remove(r.uuid().toString());
                    } else {
                        players.getOps().remove(gp);
                    }
                } else {
                    // Clamped to operator levels 1 to 4, so a row with 0 becomes 1 and one with 7
                    // becomes 4.
                    int level = Math.max(1, Math.min(4, r.level()));
                    ServerOpListEntry entry = new ServerOpListEntry(gp,
                            LevelBasedPermissionSet.forLevel(PermissionLevel.byId(level)), r.bypass());
                    if (ops != null) {
                        ops.put(r.uuid().toString(), entry);
                    } else {
                        players.getOps().add(entry);
                    }
                }
                opsChanged = true;
                // An online player is sent the new level at once.
                if (online != null) players.sendPlayerPermissionLevel(online);
                AdminPermissions.invalidate(r.uuid());
                LOGGER.info("[AdminPanel] Access sync: {} {} (from {})", r.name(),
                        r.removed() ? "is no longer operator" : "is operator level " + r.level(),
                        r.serverId());
            }
        }
        // Only the raw-map path is saved here; the list API path is not saved here.
        if (whitelistChanged && whitelist != null) save(players.getWhiteList(), "whitelist");
        if (opsChanged && ops != null) save(players.getOps(), "operator list");

        // Kick players no longer listed, only when a whitelist removal was applied and the
        // whitelist is enforced.
        if (whitelistShrank && players.isUsingWhitelist()) s.kickUnlistedPlayers();
    }

    /** The snapshot of the last pass. */
    static Snapshot previous() {
        return previous;
    }

    /** Whether two snapshots are equal by value. */
    static boolean same(@Nullable Snapshot a, @Nullable Snapshot b) {
        return Objects.equals(a, b);
    }
}
