// Stand-in for Minecraft's GameType: the four game modes, known by their lowercase names.
package net.minecraft.world.level;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/** A game mode. */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** The lowercase name ("survival", "creative", …). */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The mode with {@code name}, or {@code fallback}. */
    public static GameType byName(@Nullable String name, GameType fallback) {
        for (GameType t : values()) {
            if (t.getName().equals(name)) return t;
        }
        return fallback;
    }
}
