// Stand-in for the maker's library (com.velvinex.lib): prefixed, coloured chat lines.
package com.velvinex.lib;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** Builds the network's chat lines: a prefix and the text in the line's colour. */
public final class ArcadiaMessages {

    private ArcadiaMessages() {
    }

    public static Component info(String text) {
        return line(text, ChatFormatting.GRAY);
    }

    public static Component success(String text) {
        return line(text, ChatFormatting.GREEN);
    }

    public static Component warning(String text) {
        return line(text, ChatFormatting.GOLD);
    }

    public static Component error(String text) {
        return line(text, ChatFormatting.RED);
    }

    private static Component line(String text, ChatFormatting colour) {
        return Component.literal("[Arcadia] ").withStyle(ChatFormatting.DARK_PURPLE)
                .append(Component.literal(text).withStyle(colour));
    }
}
