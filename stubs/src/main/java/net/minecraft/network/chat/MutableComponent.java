// Stand-in for Minecraft's MutableComponent: literal or translatable text with a style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/** A styled text node. */
public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
        this.args = new Object[0];
        this.translatable = false;
    }

    MutableComponent(String key, Object[] args) {
        this.text = key;
        this.args = args;
        this.translatable = true;
    }

    public Object[] args() {
        return args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent withStyle(Style style) {
        // Minecraft merges the given style over the current one, keeping what the current one has
        // where the given one is unset; this stub replaces the style outright.
        this.style = style;
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = translatable ? new MutableComponent(text, args) : new MutableComponent(text);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(own());
        for (Component s : siblings) out.append(s.getString());
        return out.toString();
    }

    private String own() {
        if (!translatable) return text;
        // A key the loaded lang files know is formatted as the client shows it (%s, %1$s).
        if (net.minecraft.locale.Language.getInstance().has(text)) {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
            return String.format(java.util.Locale.ROOT, net.minecraft.locale.Language.getInstance().getOrDefault(text), shown);
        }
        // A key with no lang entry is shown here with its arguments appended, so key a.b with 1
        // and "x" gives "a.b [1, x]"; Minecraft shows just the key.
        StringBuilder out = new StringBuilder(text);
        for (Object a : args) {
            out.append(out.length() == text.length() ? " [" : ", ")
                    .append(a instanceof Component c ? c.getString() : String.valueOf(a));
        }
        if (args.length > 0) out.append(']');
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
