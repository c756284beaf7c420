// Stand-in for Minecraft's TextColor: an RGB text colour, from a legacy code or a value.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/** An RGB colour. */
public final class TextColor {
    /** RGB of the sixteen legacy colour codes, in ChatFormatting order. */
    private static final int[] LEGACY = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public int getValue() {
        return value;
    }

    /** The colour of a colour code; null for style codes (bold, reset…). */
    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format != null && format.isColor() ? new TextColor(LEGACY[format.ordinal()]) : null;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    /** The legacy colour code nearest to an RGB value (the stand-in's styles hold legacy colours). */
    static ChatFormatting nearestLegacy(int rgb) {
        ChatFormatting best = ChatFormatting.WHITE;
        long bestDist = Long.MAX_VALUE;
        for (ChatFormatting f : ChatFormatting.values()) {
            if (!f.isColor()) continue;
            int c = LEGACY[f.ordinal()];
            long dr = ((c >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
            long dg = ((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
            long db = (c & 0xFF) - (rgb & 0xFF);
            long d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = f;
            }
        }
        return best;
    }
}
