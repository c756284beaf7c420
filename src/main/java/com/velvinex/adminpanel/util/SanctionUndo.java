package com.velvinex.adminpanel.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanListEntry;

import org.jetbrains.annotations.Nullable;

/**
 * Reverses audited sanctions, using the audit row's target and timestamp to
 * find and lift the matching active state.
 */
public final class SanctionUndo {

    /** How far an active state's creation stamp may drift from its audit row. */
    private static final long MATCH_WINDOW_MS = 120_000L;

    /** How many UNDO rows are scanned for reversal markers. */
    private static final int UNDO_SCAN = 4000;

    public enum Result {DONE, UNSUPPORTED, DENIED, ALREADY_UNDONE, INACTIVE}

    /**
     * These claims are in memory only and vanish on restart, so isUndone also scans the persisted
     * UNDO rows.
     */
    private static final Set<Long> UNDONE = ConcurrentHashMap.newKeySet();

    private SanctionUndo() {
    }

    /** The sanction actions this tool can lift. */
    public static boolean supports(@Nullable AdminAction action) {
        return action == AdminAction.BAN || action == AdminAction.TEMPBAN
                || action == AdminAction.MUTE || action == AdminAction.JAIL
                || action == AdminAction.WARN;
    }

    /**
     * The action permission needed to reverse the sanction itself. WARN needs
     * the warn-edit permission.
     */
    @Nullable
    public static AdminPermissions permissionFor(@Nullable AdminAction action) {
        if (action == null) {
            return null;
        }
        return switch (action) {
            case BAN, TEMPBAN -> AdminPermissions.BAN;
            case MUTE -> AdminPermissions.MUTE;
            case JAIL -> AdminPermissions.JAIL;
            case WARN -> AdminPermissions.WARN_EDIT;
            default -> null;
        };
    }

    /** An UNDO row carries the {@code #<entryId>} it reversed in its detail. */
    public static boolean isUndone(long entryId) {
        if (UNDONE.contains(entryId)) {
            return true;
        }
        String tag = tag(entryId);
        for (RecordStore.Entry<AuditManager.AuditEntry> row
                : AuditManager.byAction(AdminAction.UNDO, UNDO_SCAN)) {
            String d = row.payload().detail();
            // Requiring an exact match or a following space stops "#123" from marking entry 12.
            if (d != null && (d.equals(tag) || d.startsWith(tag + " "))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every audit-entry id already reversed, collected in one pass over the
     * UNDO rows.
     */
    public static Set<Long> undoneIds() {
        // Works on a copy, so callers cannot change the shared claim set.
        Set<Long> out = new HashSet<>(UNDONE);
        for (RecordStore.Entry<AuditManager.AuditEntry> row
                : AuditManager.byAction(AdminAction.UNDO, UNDO_SCAN)) {
            String d = row.payload().detail();
            if (d != null && d.startsWith("#")) {
                int end = d.indexOf(' ');
                try {
                    // Detail "#42 ban" and detail "#42" both give 42.
                    out.add(Long.parseLong(end < 0 ? d.substring(1) : d.substring(1, end)));
                } catch (NumberFormatException ignored) {
                    // malformed detail: that row simply does not mark
                }
            }
        }
        return out;
    }

    /** Reverses one sanction-class audit row; journals the reversal. */
    public static Result undo(ServerPlayer actor, MinecraftServer server,
                              RecordStore.Entry<AuditManager.AuditEntry> row) {
        AuditManager.AuditEntry e = row.payload();
        // byId may give null; supports(null) is false, so that case returns UNSUPPORTED.
        AdminAction action = AdminAction.byId(e.action());
        if (!supports(action)) {
            return Result.UNSUPPORTED;
        }
        AdminPermissions perm = permissionFor(action);
        if (perm == null || !perm.check(actor)) {
            return Result.DENIED;
        }
        // This checks persisted markers; the add below additionally guards against two undos
        // running at once.
        if (isUndone(row.id())) {
            return Result.ALREADY_UNDONE;
        }
        UUID target = row.subject();
        // A blank stored name falls back to the UUID string for messages and audit rows.
        String name = e.targetName().isBlank() ? target.toString() : e.targetName();
        // Claim the row so concurrent undos of it cannot both proceed.
        if (!UNDONE.add(row.id())) {
            return Result.ALREADY_UNDONE;
        }
        boolean lifted = switch (action) {
            case BAN, TEMPBAN -> {
                // A newer ban came after this row: undoing it must not lift
                // the newer ban.
                if (!BanManager.isBanned(server, target, name)
                        || supersededBy(row, "ban", "tempban")) {
                    yield false;
                }
                // A ban created too far from the row's stamp is a different sanction.
                UserBanListEntry ban = BanManager.entry(server, target, name);
                // A ban without a creation stamp skips the window check. The window allows 120 000
                // ms, two minutes, either way.
                if (ban != null && ban.getCreated() != null
                        && Math.abs(ban.getCreated().getTime() - row.createdAt()) > MATCH_WINDOW_MS) {
                    yield false;
                }
                BanManager.unban(actor, server, target, name);
                yield true;
            }
            case MUTE -> {
                // Mutes are not matched by timestamp; only a newer mute row blocks the undo.
                if (!Sanctions.isMuted(target)
                        || supersededBy(row, "mute")) {
                    yield false;
                }
                Sanctions.unmute(actor, target, name);
                yield true;
            }
            case JAIL -> {
                JailManager.JailEntry jail = JailManager.getInstance().getJailEntry(target);
                // Both the timestamp window and a successful unjail are required; a failed unjail
                // counts as not lifted.
                yield jail != null && Math.abs(jail.timestamp() - row.createdAt()) <= MATCH_WINDOW_MS
                        && Sanctions.unjail(actor, server, target, name);
            }
            // The audit detail is used as the warn's reason when looking for the matching warn.
            case WARN -> deleteWarn(actor, target, name, e.detail(), row.createdAt());
            default -> false;
        };
        if (!lifted) {
            // Nothing was reversible: release the in-memory claim so the row
            // stays undoable.
            UNDONE.remove(row.id());
            return Result.INACTIVE;
        }
        // The detail "#<id> <action>" is the format isUndone and undoneIds parse back, so it must
        // start with the tag and a space.
        AuditManager.record(actor, AdminAction.UNDO, target, name,
                tag(row.id()) + " " + e.action());
        return Result.DONE;
    }

    /**
     * Deletes the warn that was given at the audited moment, newest match
     * first.
     */
    private static boolean deleteWarn(ServerPlayer actor, UUID target, String name,
                                      String reason, long createdAt) {
        WarnManager warns = WarnManager.getInstance();
        List<WarnManager.WarnEntry> numbered = new ArrayList<>(warns.getWarns(target));
        List<WarnManager.WarnEntry> list = new ArrayList<>(numbered);
        // Sorted newest first on a copy, so the closest recent match is found before older ones.
        list.sort((a, b) -> Long.compare(b.timestamp(), a.timestamp()));
        for (int i = 0; i < list.size(); i++) {
            WarnManager.WarnEntry w = list.get(i);
            if (Math.abs(w.timestamp() - createdAt) <= MATCH_WINDOW_MS
                    && (reason == null || reason.isEmpty() || reason.equals(w.reason()))) {
                // A failed removal ends the search instead of trying an older match.
                // Removal goes by the warn's number in the manager's own order, not the sorted copy.
                if (!warns.removeWarn(target, numbered.indexOf(w) + 1)) {
                    return false;
                }
                AuditManager.record(actor, AdminAction.WARN_DELETE, target, name, w.reason());
                return true;
            }
        }
        return false;
    }

    /** Another of the given actions against the same player came after — or at the same stamp with a higher id — this one. */
    private static boolean supersededBy(RecordStore.Entry<AuditManager.AuditEntry> row,
                                        String... actions) {
        for (RecordStore.Entry<AuditManager.AuditEntry> other
                : AuditManager.forTarget(row.subject())) {
            if (other.id() == row.id()) {
                continue;
            }
            // Equal stamps are ordered by id, so of two rows written in the same millisecond the
            // higher id counts as newer.
            boolean newer = other.createdAt() > row.createdAt()
                    || (other.createdAt() == row.createdAt() && other.id() > row.id());
            if (!newer) {
                continue;
            }
            for (String a : actions) {
                if (a.equals(other.payload().action())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String tag(long entryId) {
        return "#" + entryId;
    }
}
