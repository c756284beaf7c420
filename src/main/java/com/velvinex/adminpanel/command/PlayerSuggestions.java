package com.velvinex.adminpanel.command;

import com.velvinex.adminpanel.util.OfflinePlayerManager;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;

/**
 * Suggestions mixing online players and players seen before (the persistent {@link OfflinePlayerManager} cache).
 * Online players come first, then offline ones,
 * cut at 100 entries to keep completion smooth.
 */
public final class PlayerSuggestions {
    private static final int LIMIT = 100;

    /** Online (case-insensitive partial match) plus the offline cache, without duplicates. */
    public static final SuggestionProvider<CommandSourceStack> ONLINE_AND_OFFLINE = (ctx, builder) -> {
        String remaining = builder.getRemainingLowerCase();
        // Keys are lowercased so a name found both online and in the cache, even with different
        // case, is suggested once, keeping the online spelling.
        Set<String> seen = new HashSet<>();
        int count = 0;

        // Online players: shown first.
        for (String name : ctx.getSource().getOnlinePlayerNames()) {
            String key = name.toLowerCase(Locale.ROOT);
            if (SharedSuggestionProvider.matchesSubStr(remaining, key) && seen.add(key)) {
                builder.suggest(name);
                // Returning here skips the offline loop once 100 online matches are reached.
                if (++count >= LIMIT) return builder.buildFuture();
            }
        }
        // Known offline players.
        for (OfflinePlayerManager.CachedPlayerSummary cached : OfflinePlayerManager.getInstance().getCache().values()) {
            String name = cached.name();
            // Cached entries can have a null name; they are skipped to avoid failing on
            // toLowerCase.
            if (name == null) continue;
            String key = name.toLowerCase(Locale.ROOT);
            if (SharedSuggestionProvider.matchesSubStr(remaining, key) && seen.add(key)) {
                builder.suggest(name);
                if (++count >= LIMIT) break;
            }
        }
        return builder.buildFuture();
    };

    private PlayerSuggestions() {}
}
