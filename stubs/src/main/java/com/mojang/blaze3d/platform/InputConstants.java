// Stand-in for blaze3d's InputConstants: GLFW key codes and the key handle type.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

/** Key codes (GLFW values) and {@link Key}. */
public final class InputConstants {
    public static final int KEY_0 = 48;
    public static final int KEY_A = 65;
    public static final int KEY_E = 69;
    public static final int KEY_F = 70;
    public static final int KEY_K = 75;
    public static final int KEY_SLASH = 47;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_PAGEUP = 266;
    public static final int KEY_PAGEDOWN = 267;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_F1 = 290;
    public static final int KEY_NUMPADENTER = 335;

    public static final Key UNKNOWN = new Key(-1);

    private static final Map<Integer, Key> KEYS = new HashMap<>();

    private InputConstants() {
    }

    /** The keyboard key of a GLFW key code. */
    public static Key getKey(int keyCode) {
        // Any negative code gives UNKNOWN and every other code gives one cached key holding only
        // the code, whereas blaze3d's keys also carry an input type and a name.
        return keyCode < 0 ? UNKNOWN : KEYS.computeIfAbsent(keyCode, Key::new);
    }

    /** A keyboard key. */
    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
