// Stand-in for Brigadier's Suggestions: the completions offered for a command line.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** Completions sorted by text (case-insensitive), without duplicates. */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public StringRange getRange() {
        return range;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public boolean isEmpty() {
        return suggestions.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Joins several nodes' suggestions for the same input. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        // Brigadier returns a single input unchanged. This stub rebuilds even one input through
        // create. Texts that differ only in case keep the order in which they were first seen; in
        // Brigadier that order comes from a hash set.
        List<Suggestion> all = new ArrayList<>();
        for (Suggestions s : input) all.addAll(s.getList());
        return create(command, all);
    }

    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestion s : suggestions) {
            start = Math.min(start, s.range().start());
            end = Math.max(end, s.range().end());
        }
        StringRange range = new StringRange(start, end);
        for (Suggestion s : suggestions) {
            // Widen each suggestion to the common range, as Brigadier does, so all replace the same text.
            String text = command.substring(range.start(), s.range().start()) + s.text()
                    + command.substring(s.range().end(), range.end());
            unique.putIfAbsent(text, new Suggestion(range, text));
        }
        List<Suggestion> sorted = new ArrayList<>(unique.values());
        sorted.sort((a, b) -> a.text().compareToIgnoreCase(b.text()));
        return new Suggestions(range, sorted);
    }
}
