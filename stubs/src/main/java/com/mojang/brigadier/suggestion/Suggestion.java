// Stand-in for Brigadier's Suggestion: one completion and the text it replaces.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/** A completion text for a range of the input. */
public record Suggestion(StringRange range, String text) {

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }
}
