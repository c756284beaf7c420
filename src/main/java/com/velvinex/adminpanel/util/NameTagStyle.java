package com.velvinex.adminpanel.util;

import java.util.List;

/**
 * How one player's name tag is drawn: an animated {@link NameTagEffect}, its colours, its speed and
 * the five text flags. Travels to clients in the name-tag payloads.
 *
 * <p>Always carries at least one colour: several effects read the first colour whatever
 * {@link NameTagEffect#wantsColors()} says, so an empty list falls back to white.
 */
public record NameTagStyle(NameTagEffect effect, List<Integer> colors, int speed,
                           boolean bold, boolean italic, boolean underline,
                           boolean strikethrough, boolean obfuscated) {

    private static final int WHITE = 0xFFFFFF;

    public NameTagStyle {
        if (effect == null) effect = NameTagEffect.NONE;
        colors = colors == null || colors.isEmpty() ? List.of(WHITE) : List.copyOf(colors);
    }

    /** True when drawing with this style gives the plain name: no effect and no flag. */
    public boolean isNoOp() {
        return effect == NameTagEffect.NONE && !bold && !italic && !underline && !strikethrough && !obfuscated;
    }
}
