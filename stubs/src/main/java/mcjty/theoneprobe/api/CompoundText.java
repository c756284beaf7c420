// Stand-in for The One Probe's CompoundText: probe text built from styled parts.
package mcjty.theoneprobe.api;

import net.minecraft.network.chat.Component;

/** Text parts, read back as plain text. */
public final class CompoundText {
    private final StringBuilder text = new StringBuilder();

    private CompoundText() {
    }

    public static CompoundText create() {
        return new CompoundText();
    }

    /** A label followed by its value ({@code "Health: " + "7 / 20"}). */
    public static CompoundText createLabelInfo(String label, Object info) {
        return create().style(TextStyleClass.LABEL).text(label).style(TextStyleClass.INFO).text(String.valueOf(info));
    }

    /** The style of the parts that follow (colours only; the plain text is unchanged). */
    public CompoundText style(TextStyleClass style) {
        return this;
    }

    public CompoundText text(String part) {
        text.append(part);
        return this;
    }

    /** A name part, in the NAME style. */
    public CompoundText name(Component part) {
        text.append(part.getString());
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
