package com.velvinex.adminpanel.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Staff notes about players, read from {@code notes.json} under the mod's config folder
 * ({@code {"<uuid>": ["note", …]}}).
 */
public final class NotesManager {

    private NotesManager() {
    }

    /** The player's notes, oldest first. */
    public static List<String> list(UUID player) {
        Map<String, List<String>> notes =
                JsonFiles.read("notes.json", new TypeToken<Map<String, List<String>>>() {}.getType());
        List<String> mine = notes == null ? null : notes.get(player.toString());
        return mine == null ? List.of() : List.copyOf(mine);
    }

    /** How many notes the player has. */
    public static int count(UUID player) {
        Map<String, List<String>> notes =
                JsonFiles.read("notes.json", new TypeToken<Map<String, List<String>>>() {}.getType());
        List<String> mine = notes == null ? null : notes.get(player.toString());
        return mine == null ? 0 : mine.size();
    }
}
