package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.AdminConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The allowlist of client mods, kept in {@code clientModAllowed}.
 *
 * <p>Mod ids are compared lowercased and trimmed.</p>
 */
public final class AllowedMods {

    /**
     * Static-only holder; never instantiated.
     */
    private AllowedMods() {}

    /** The configured mod ids, lowercased, in stored order. Never null, possibly empty. */
    public static List<String> all() {
        // The stored list may be null and may hold null or blank entries. Those are dropped here,
        // so all().size() can be smaller than size().
        List<String> raw = AdminConfig.get().clientModAllowed;
        if (raw == null) {
            return List.of();
        }
        List<String> out = new ArrayList<>(raw.size());
        for (String id : raw) {
            if (id != null && !id.isBlank()) {
                out.add(id.trim().toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    /**
     * True when {@code modId} is configured as allowed. The comparison ignores case, so it is the
     * same test however the id was typed. A null or blank id is never allowed.
     */
    public static boolean isAllowed(String modId) {
        if (modId == null || modId.isBlank()) {
            return false;
        }
        String needle = modId.trim().toLowerCase(Locale.ROOT);
        List<String> allowed = AdminConfig.get().clientModAllowed;
        if (allowed == null) {
            return false;
        }
        for (String id : allowed) {
            // Stored entries are trimmed and compared ignoring case, so hand-edited entries like "
            // Foo " still match "foo".
            if (id != null && id.trim().equalsIgnoreCase(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds {@code modId} to the allowlist. Returns true when it was added, false when it was blank
     * or already present. Saves only on an actual change.
     */
    public static boolean add(String modId) {
        if (modId == null || modId.isBlank()) {
            return false;
        }
        String id = modId.trim().toLowerCase(Locale.ROOT);
        // Checked before touching the list, so a duplicate is never appended and no save happens
        // for it.
        if (isAllowed(id)) {
            return false;
        }
        List<String> allowed = AdminConfig.get().clientModAllowed;
        if (allowed == null) {
            // A missing list is replaced by a fresh mutable one stored back on the config, so the
            // append below is saved.
            allowed = new ArrayList<>();
            AdminConfig.get().clientModAllowed = allowed;
        }
        allowed.add(id);
        AdminConfig.save();
        return true;
    }

    /**
     * Removes {@code modId} from the allowlist. Returns true when an entry was removed. Matching is
     * case-insensitive, so {@code Inventory-Adapter} removes {@code inventory-adapter}. Saves only on
     * an actual change.
     */
    public static boolean remove(String modId) {
        List<String> allowed = AdminConfig.get().clientModAllowed;
        if (allowed == null || modId == null) {
            return false;
        }
        String id = modId.trim().toLowerCase(Locale.ROOT);
        // removeIf drops every matching entry, so duplicates differing only in case or spacing all
        // go at once.
        boolean removed = allowed.removeIf(entry -> entry != null && entry.trim().equalsIgnoreCase(id));
        if (removed) {
            AdminConfig.save();
        }
        return removed;
    }

    /**
     * Adds one mod id per entry. Blanks and ids already present are skipped. Returns the number of
     * ids that were newly added.
     */
    public static int addAll(List<String> modIds) {
        int added = 0;
        // modIds must not be null. Each new id saves on its own, so three new ids mean three
        // saves. An id repeated in modIds counts once, because the second add finds the first.
        for (String id : modIds) {
            if (add(id)) {
                added++;
            }
        }
        return added;
    }

    /** How many ids are configured. */
    public static int size() {
        List<String> allowed = AdminConfig.get().clientModAllowed;
        return allowed == null ? 0 : allowed.size();
    }

    /** Removes every entry, leaving an empty allowlist. */
    public static void clear() {
        AdminConfig.get().clientModAllowed = new ArrayList<>();
        // Saves even when the list was already empty.
        AdminConfig.save();
    }
}
