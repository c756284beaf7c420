package com.velvinex.adminpanel.command;

import com.velvinex.adminpanel.util.OfflinePlayerManager;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;

/**
 * Suggestions mixant joueurs en ligne et joueurs historiques (cache persistant {@link OfflinePlayerManager}).
 * Les joueurs en ligne apparaissent en premier, puis les hors-ligne,
 * tronqué à 100 entrées pour garder le completeur fluide.
 */
public final class PlayerSuggestions {
    private static final int LIMIT = 100;

    /** En ligne (correspondance partielle insensible à la casse) + cache hors-ligne, déduplication. */
    public static final SuggestionProvider<CommandSourceStack> ONLINE_AND_OFFLINE = (ctx, builder) -> {
        String remaining = builder.getRemainingLowerCase();
        // Keys are lowercased so a name found both online and in the cache, even with different
        // case, is suggested once, keeping the online spelling.
        Set<String> seen = new HashSet<>();
        int count = 0;

        // En ligne : priorité d'affichage.
        for (String name : ctx.getSource().getOnlinePlayerNames()) {
            String key = name.toLowerCase(Locale.ROOT);
            if (SharedSuggestionProvider.matchesSubStr(remaining, key) && seen.add(key)) {
                builder.suggest(name);
                // Returning here skips the offline loop once 100 online matches are reached.
                if (++count >= LIMIT) return builder.buildFuture();
            }
        }
        // Hors-ligne connus.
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
