package com.velvinex.adminpanel.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.UUID;

/**
 * Players staff keep an eye on, read from {@code watchlist.json} under the mod's config folder
 * (a list of UUID strings).
 */
public final class WatchlistManager {

    private WatchlistManager() {
    }

    public static boolean isWatched(UUID player) {
        List<String> ids = JsonFiles.read("watchlist.json", new TypeToken<List<String>>() {}.getType());
        return ids != null && ids.contains(player.toString());
    }
}
