// Stand-in for Minecraft's Style: colour, decorations and click/hover events of a text node.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An immutable text style. */
public record Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
                    boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {

    public static final Style EMPTY = new Style(null, false, false, false, false, false, null, null);

    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.BOLD) return new Style(color, true, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
        if (f == ChatFormatting.ITALIC) return new Style(color, bold, true, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
        if (f == ChatFormatting.RESET) return EMPTY;
        return f.isColor() ? new Style(f, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent) : this;
    }

    /** An RGB colour, kept as the nearest legacy colour. */
    public Style withColor(int rgb) {
        return withColor(TextColor.nearestLegacy(rgb));
    }

    public Style withColor(ChatFormatting f) {
        return new Style(f, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withBold(Boolean b) {
        // Null gives false here; in Minecraft a null flag stays unset and is inherited from the
        // parent text.
        return new Style(color, b != null && b, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean i) {
        return new Style(color, bold, i != null && i, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** An RGB colour, kept as the nearest legacy colour. */
    public Style withColor(TextColor c) {
        return withColor(TextColor.nearestLegacy(c.getValue()));
    }

    public Style withUnderlined(Boolean u) {
        return new Style(color, bold, italic, u != null && u, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withStrikethrough(Boolean st) {
        return new Style(color, bold, italic, underlined, st != null && st, obfuscated, clickEvent, hoverEvent);
    }

    public Style withObfuscated(Boolean o) {
        return new Style(color, bold, italic, underlined, strikethrough, o != null && o, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent e) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent e) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e);
    }
}
