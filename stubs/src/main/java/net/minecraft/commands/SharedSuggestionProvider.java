// Stand-in for Minecraft's SharedSuggestionProvider: the completion helpers commands use.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Completion helpers; a command source lists the online players' names. */
public interface SharedSuggestionProvider {

    Collection<String> getOnlinePlayerNames();

    /** Suggests each candidate that matches the typed text (from its start or after a {@code _} or {@code .}). */
    static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : strings) {
            if (matchesSubStr(remaining, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        }
        return builder.buildFuture();
    }

    /** Whether {@code candidate} starts with {@code input}, or has a {@code _}/{@code .}-separated part that does. */
    static boolean matchesSubStr(String input, String candidate) {
        int i = 0;
        while (!candidate.startsWith(input, i)) {
            int dot = candidate.indexOf('.', i);
            int underscore = candidate.indexOf('_', i);
            if (Math.max(dot, underscore) < 0) return false;
            if (dot >= 0 && underscore >= 0) i = Math.min(underscore, dot);
            else i = dot >= 0 ? dot : underscore;
            i++;
        }
        return true;
    }
}
