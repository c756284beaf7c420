// Stand-in for the maker's library (com.velvinex.lib.text): legacy '&' / '§' colour codes to a styled Component.
package com.velvinex.lib.text;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Turns {@code "&6Gold &lbold"} into a component whose parts carry the colours and styles; a
 * colour code clears the styles before it, {@code &r} clears everything, unknown codes stay text.
 */
public final class LegacyColorFormatter {

    private LegacyColorFormatter() {
    }

    public static Component parse(String raw) {
        MutableComponent out = Component.literal("");
        Style style = Style.EMPTY;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            ChatFormatting f = (c == '&' || c == '\u00a7') && i + 1 < raw.length() ? byCode(raw.charAt(i + 1)) : null;
            if (f == null) {
                text.append(c);
                continue;
            }
            if (text.length() > 0) out.append(Component.literal(text.toString()).setStyle(style));
            text.setLength(0);
            style = f == ChatFormatting.RESET ? Style.EMPTY
                    : f.isColor() ? Style.EMPTY.withColor(f) : style.applyFormat(f);
            i++;
        }
        if (text.length() > 0) out.append(Component.literal(text.toString()).setStyle(style));
        return out;
    }

    private static ChatFormatting byCode(char code) {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.getChar() == Character.toLowerCase(code)) return f;
        }
        return null;
    }
}
