// Stand-in for Minecraft's Style: colour, decorations and click/hover events of a text node.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An immutable text style. */
public record Style(ChatFormatting color, boolean bold, boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {

    public static final Style EMPTY = new Style(null, false, false, null, null);

    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.BOLD) return new Style(color, true, italic, clickEvent, hoverEvent);
        if (f == ChatFormatting.ITALIC) return new Style(color, bold, true, clickEvent, hoverEvent);
        if (f == ChatFormatting.RESET) return EMPTY;
        return f.isColor() ? new Style(f, bold, italic, clickEvent, hoverEvent) : this;
    }

    public Style withColor(ChatFormatting f) {
        return new Style(f, bold, italic, clickEvent, hoverEvent);
    }

    public Style withBold(Boolean b) {
        return new Style(color, b != null && b, italic, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean i) {
        return new Style(color, bold, i != null && i, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent e) {
        return new Style(color, bold, italic, e, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent e) {
        return new Style(color, bold, italic, clickEvent, e);
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }
}
