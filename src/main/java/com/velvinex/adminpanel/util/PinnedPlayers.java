package com.velvinex.adminpanel.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** Players each staffer has pinned, stored per staffer. */
public final class PinnedPlayers {

    /**
     * The target is stored as its UUID string and parsed back on read.
     */
    public record Pin(String targetUuid, String targetName) {}

    private static final RecordStore<Pin> STORE = new RecordStore<>("pins", Pin.class, 2000);

    /** Most pins kept per staffer; the oldest is dropped beyond this. */
    private static final int MAX_PER_STAFF = 20;

    private PinnedPlayers() {}

    // --- Reads ---

    /** Newest-first pinned target UUIDs, deduped. Empty when there is no staffer or no pins. */
    public static List<UUID> of(@Nullable UUID staff) {
        if (staff == null) {
            return List.of();
        }
        List<RecordStore.Entry<Pin>> entries = STORE.forSubject(staff);
        List<UUID> out = new ArrayList<>(entries.size());
        for (int i = entries.size() - 1; i >= 0; i--) { // forSubject is ascending -> newest first
            // Unparseable UUIDs are skipped rather than failing the whole list. Walking
            // newest-first means a duplicate keeps its newest position.
            UUID t = parse(entries.get(i).payload().targetUuid());
            if (t != null && !out.contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    public static Set<UUID> setOf(@Nullable UUID staff) {
        return new LinkedHashSet<>(of(staff));
    }

    /**
     * Matches on target.toString(), the form toggle stores, so target must be non-null.
     */
    public static boolean isPinned(@Nullable UUID staff, UUID target) {
        if (staff == null) {
            return false;
        }
        for (RecordStore.Entry<Pin> e : STORE.forSubject(staff)) {
            if (target.toString().equals(e.payload().targetUuid())) {
                return true;
            }
        }
        return false;
    }

    // --- Writes ---

    /**
     * @return {@code true} if the target is now pinned, {@code false} if it was removed.
     */
    public static boolean toggle(UUID staff, UUID target, String targetName) {
        String key = target.toString();
        // Toggle: remove first; if something was removed this was an "un-pin".
        boolean removed =
                STORE.removeIf(
                                e ->
                                        e.subject().equals(staff)
                                                && key.equals(e.payload().targetUuid()))
                        > 0;
        if (removed) {
            return false;
        }
        // Only reached when no pin was removed, so un-pinning never evicts.
        List<RecordStore.Entry<Pin>> existing = STORE.forSubject(staff);
        if (existing.size() >= MAX_PER_STAFF) {
            // Drop the oldest so the new pin still lands rather than rejecting the click.
            long oldest = existing.get(0).id();
            STORE.remove(oldest);
        }
        // Appended last, so of() lists it first.
        STORE.append(staff, new Pin(key, targetName));
        return true;
    }

    public static int count(@Nullable UUID staff) {
        return staff == null ? 0 : STORE.count(staff);
    }

    public static void clear(UUID staff) {
        STORE.removeAll(staff);
    }

    @Nullable
    private static UUID parse(String raw) {
        // Malformed strings become null so of() can skip them.
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
