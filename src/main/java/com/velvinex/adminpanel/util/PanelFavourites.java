package com.velvinex.adminpanel.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** Staff dashboard favourites: quick links the staffer chose to pin on their own panel. */
public final class PanelFavourites {

    public record Favourite(String destination) {}

    private static final RecordStore<Favourite> STORE =
            new RecordStore<>("favourites", Favourite.class, 2000);

    /** Most favourites kept per staffer; the oldest is dropped beyond this. */
    private static final int MAX_PER_STAFF = 8;

    private PanelFavourites() {}

    /**
     * Order follows forSubject. Null, blank and repeated destinations are dropped, keeping the
     * first occurrence. A null staffer yields an empty list.
     */
    public static List<String> of(@Nullable UUID staff) {
        if (staff == null) {
            return List.of();
        }
        List<RecordStore.Entry<Favourite>> entries = STORE.forSubject(staff);
        List<String> out = new ArrayList<>(entries.size());
        for (RecordStore.Entry<Favourite> e : entries) {
            String d = e.payload().destination();
            if (d != null && !d.isBlank() && !out.contains(d)) {
                out.add(d);
            }
        }
        return out;
    }

    /**
     * LinkedHashSet keeps the order of of().
     */
    public static Set<String> setOf(@Nullable UUID staff) {
        return new LinkedHashSet<>(of(staff));
    }

    /**
     * Compares raw stored destinations, without the filtering of() applies.
     */
    public static boolean isFavourite(@Nullable UUID staff, String destination) {
        if (staff == null || destination == null) {
            return false;
        }
        for (RecordStore.Entry<Favourite> e : STORE.forSubject(staff)) {
            if (destination.equals(e.payload().destination())) {
                return true;
            }
        }
        return false;
    }

    /** @return {@code true} if the destination is now a favourite, {@code false} if it was removed. */
    public static boolean toggle(UUID staff, String destination) {
        // Null or blank destinations leave the store untouched and report not-a-favourite.
        if (destination == null || destination.isBlank()) {
            return false;
        }
        // Toggle: remove first; if something was removed this was an "un-favourite".
        boolean removed = STORE.removeIf(e ->
                e.subject().equals(staff) && destination.equals(e.payload().destination())) > 0;
        if (removed) {
            return false;
        }
        // Only reached when nothing was removed, so un-favouriting never evicts. The first entry
        // from forSubject is taken as the oldest.
        List<RecordStore.Entry<Favourite>> existing = STORE.forSubject(staff);
        if (existing.size() >= MAX_PER_STAFF) {
            // Drop the oldest so the new favourite still lands rather than rejecting the click.
            STORE.remove(existing.get(0).id());
        }
        STORE.append(staff, new Favourite(destination));
        return true;
    }

    /**
     * Reads the store directly rather than the filtered of().
     */
    public static int count(@Nullable UUID staff) {
        return staff == null ? 0 : STORE.count(staff);
    }

    public static void clear(UUID staff) {
        STORE.removeAll(staff);
    }
}
