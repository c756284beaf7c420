// Stand-in for Minecraft's FormattedText: a piece of text that can be measured, cut and joined.
package net.minecraft.network.chat;

/** Text with a plain-string form. */
@FunctionalInterface
public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }

    /** The parts one after the other. */
    static FormattedText composite(FormattedText... parts) {
        StringBuilder out = new StringBuilder();
        for (FormattedText p : parts) out.append(p.getString());
        String text = out.toString();
        return () -> text;
    }
}
