/*
 * Keeps each player's warnings in a map that is read from the JSON file on the first call to any
 * public method and rewritten whole after every add or remove. All public methods are synchronized
 * on the single instance, so loading, changing and saving never interleave between threads.
 */
package com.velvinex.adminpanel.util;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Warnings per player, oldest first, kept in {@code warns.json} under the mod's config folder.
 * Warnings are numbered from 1 in that order.
 */
public final class WarnManager {

    private static final String FILE = "warns.json";
    private static final WarnManager INSTANCE = new WarnManager();

    /** One warning. */
    public record WarnEntry(long timestamp, String reason, String warnedBy) {}

    /**
     * Keys are player ids; each list is in insertion order, which gives the 1-based numbering.
     */
    private final Map<UUID, List<WarnEntry>> warns = new HashMap<>();
    /**
     * Set once the file has been read, so later calls work only on the map in memory.
     */
    private boolean loaded;

    private WarnManager() {
    }

    public static WarnManager getInstance() {
        return INSTANCE;
    }

    /** The player's warnings, oldest first (a copy). */
    public synchronized Collection<WarnEntry> getWarns(UUID player) {
        ensureLoaded();
        // Missing players yield an empty list, and the copy keeps callers from changing the stored
        // list.
        return List.copyOf(warns.getOrDefault(player, List.of()));
    }

    /** Records a warning. */
    public synchronized void addWarn(UUID player, String reason, String warnedBy) {
        ensureLoaded();
        warns.computeIfAbsent(player, k -> new ArrayList<>())
                .add(new WarnEntry(System.currentTimeMillis(), reason, warnedBy));
        save();
    }

    /** Removes warning number {@code oneBasedIndex} (oldest = 1); false when there is none. */
    public synchronized boolean removeWarn(UUID player, int oneBasedIndex) {
        ensureLoaded();
        List<WarnEntry> list = warns.get(player);
        if (list == null || oneBasedIndex < 1 || oneBasedIndex > list.size()) {
            return false;
        }
        // With three warnings, index 2 removes list position 1; the former third warning becomes
        // number 2.
        list.remove(oneBasedIndex - 1);
        if (list.isEmpty()) {
            // Dropping the emptied list keeps players without warnings out of the saved file.
            warns.remove(player);
        }
        save();
        return true;
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        // The flag is set before reading, so a read that throws is not tried again by later calls.
        loaded = true;
        Map<String, List<WarnEntry>> data =
                JsonFiles.read(FILE, new TypeToken<Map<String, List<WarnEntry>>>() {}.getType());
        if (data != null) {
            data.forEach((k, v) -> {
                // A key that is not a UUID string makes UUID.fromString throw out of the calling
                // method.
                if (v != null) warns.put(UUID.fromString(k), new ArrayList<>(v));
            });
        }
    }

    private void save() {
        Map<String, List<WarnEntry>> data = new HashMap<>();
        // Ids become strings for the JSON keys; the lists themselves are handed over as they are.
        warns.forEach((k, v) -> data.put(k.toString(), v));
        JsonFiles.write(FILE, data);
    }
}
