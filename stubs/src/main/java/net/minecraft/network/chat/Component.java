// Stand-in for Minecraft's chat Component: a tree of text pieces with styles.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

/** Chat text. {@link #getString()} gives the plain text of the whole tree. */
public interface Component extends FormattedText {

    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    /** The text as one drawable line. */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.forward(getString());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** Translations live on the client; the stand-in keeps the key and fills %s with the arguments. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }
}
