// Stand-in for Minecraft's FormattedCharSequence: a line of text in display order, ready to draw.
package net.minecraft.util;

/** One drawable line; the stand-in keeps its characters as a string. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** The characters of the line, formatting codes included. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
