// Stand-in for Minecraft's ChatFormatting: the legacy colour and style codes.
package net.minecraft;

/** Colour and style codes; {@link #toString()} gives the section-sign code. */
public enum ChatFormatting {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'),
    GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    /** The format of a code character ('a' → GREEN), or null. */
    public static ChatFormatting getByCode(char c) {
        char lower = Character.toLowerCase(c);
        for (ChatFormatting f : values()) {
            if (f.code == lower) return f;
        }
        return null;
    }

    /** The text without its section-sign codes; null stays null. */
    public static String stripFormatting(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }

    public char getChar() {
        return code;
    }

    public boolean isColor() {
        return ordinal() < OBFUSCATED.ordinal();
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
