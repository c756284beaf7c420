// Stand-in for Minecraft's Font: a fixed-width font (every glyph 6 px, lines 9 px) that measures, cuts and wraps text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Text metrics. Section-sign codes take no width. */
public class Font {
    /** Width of every glyph, in GUI pixels. */
    public static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;

    /** How world text is drawn against the terrain. */
    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    /** World text: the host's buffer source keeps it as a label at the matrix's (x, y). */
    public void drawInBatch(String text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix,
                            net.minecraft.client.renderer.MultiBufferSource buffers, DisplayMode mode,
                            int backgroundColor, int packedLight) {
        if (buffers instanceof net.minecraft.client.renderer.MultiBufferSource.BufferSource source) {
            source.label(matrix, x, y, text, color);
        }
    }

    public int width(String text) {
        String plain = ChatFormatting.stripFormatting(text);
        return plain == null ? 0 : plain.codePointCount(0, plain.length()) * GLYPH_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest prefix whose glyphs fit in {@code maxWidth}; codes are kept. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int used = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\u00A7' && i + 1 < text.length()) {
                i += 2;
                continue;
            }
            if (used + GLYPH_WIDTH > maxWidth) break;
            used += GLYPH_WIDTH;
            i += Character.charCount(text.codePointAt(i));
        }
        return text.substring(0, i);
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth));
    }

    /** Word-wrapped lines no wider than {@code maxWidth}; empty text gives no line. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) out.add(FormattedCharSequence.forward(line.toString()));
                line.setLength(0);
                // A word wider than the line is cut where it overflows.
                String rest = word;
                while (width(rest) > maxWidth && maxWidth >= GLYPH_WIDTH) {
                    String head = plainSubstrByWidth(rest, maxWidth);
                    out.add(FormattedCharSequence.forward(head));
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            if (line.length() > 0) out.add(FormattedCharSequence.forward(line.toString()));
        }
        return out;
    }
}
