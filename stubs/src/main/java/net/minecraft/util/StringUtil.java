// Stand-in for Minecraft's StringUtil: string checks the mod calls.
package net.minecraft.util;

/** String helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    /** At most 16 characters, none of them a control character, space or beyond ASCII 126. */
    public static boolean isValidPlayerName(String name) {
        return name.length() <= 16 && name.chars().noneMatch(c -> c <= 32 || c >= 127);
    }
}
