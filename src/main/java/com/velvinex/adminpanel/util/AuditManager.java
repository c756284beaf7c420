package com.velvinex.adminpanel.util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Append-only journal of staff actions on a {@link RecordStore}. The subject
 * of an entry is the target's UUID (a nil UUID for server-wide actions); the
 * actor is named through {@link Actor}.
 */
public final class AuditManager {

    /** Subject of server-wide rows. */
    private static final UUID SERVER = new UUID(0L, 0L);

    /** One audited action. {@code action} is the {@link AdminAction#id()}. */
    public record AuditEntry(String action, String actorName, String targetName, String detail,
                             @Nullable String reason, long durationMs, boolean bridged) {
    }

    private static final RecordStore<AuditEntry> STORE = new RecordStore<>("audit", AuditEntry.class, 10000);

    private AuditManager() {
    }

    public static void record(@Nullable ServerPlayer actor, AdminAction action, @Nullable UUID target,
                              @Nullable String targetName, String detail) {
        record(actor, action, target, targetName, detail, null, 0L, false);
    }

    public static void record(@Nullable ServerPlayer actor, AdminAction action, @Nullable UUID target,
                              @Nullable String targetName, @Nullable String reason, long durationMs) {
        record(actor, action, target, targetName, reason, durationMs, false);
    }

    public static void record(@Nullable ServerPlayer actor, AdminAction action, @Nullable UUID target,
                              @Nullable String targetName, @Nullable String reason, long durationMs, boolean bridged) {
        record(actor, action, target, targetName, reason == null ? "" : reason, reason, durationMs, bridged);
    }

    private static void record(@Nullable ServerPlayer actor, AdminAction action, @Nullable UUID target,
                               @Nullable String targetName, String detail, @Nullable String reason,
                               long durationMs, boolean bridged) {
        STORE.append(target == null ? SERVER : target, new AuditEntry(action.id(), Actor.name(actor),
                targetName == null ? "" : targetName, detail, reason, durationMs, bridged));
    }

    /** A server-wide action with no target player. */
    public static void recordServer(@Nullable ServerPlayer actor, AdminAction action, String detail) {
        record(actor, action, null, null, detail);
    }

    /** Up to {@code limit} rows of one action, newest first. */
    public static List<RecordStore.Entry<AuditEntry>> byAction(AdminAction action, int limit) {
        List<RecordStore.Entry<AuditEntry>> out = new ArrayList<>();
        for (RecordStore.Entry<AuditEntry> e : STORE.recent(Integer.MAX_VALUE)) {
            if (out.size() >= limit) break;
            if (e.payload().action().equals(action.id())) out.add(e);
        }
        return out;
    }

    /** Every row about one player, oldest first. */
    public static List<RecordStore.Entry<AuditEntry>> forTarget(UUID target) {
        return STORE.forSubject(target);
    }

    /** The newest rows, newest first. */
    public static List<RecordStore.Entry<AuditEntry>> recent(int limit) {
        return STORE.recent(limit);
    }

    /** How many sanctions (ban, tempban, mute, jail, warn) a player received. */
    public static int sanctionCount(UUID target) {
        int n = 0;
        for (RecordStore.Entry<AuditEntry> e : STORE.forSubject(target)) {
            switch (e.payload().action()) {
                case "ban", "tempban", "mute", "jail", "warn" -> n++;
                default -> {
                }
            }
        }
        return n;
    }
}
