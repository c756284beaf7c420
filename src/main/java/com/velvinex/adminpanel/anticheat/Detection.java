package com.velvinex.adminpanel.anticheat;

import java.util.Locale;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The catalog of things the anti-cheat can suspect, with the level a detection has to reach
 * before it is reported and how fast it decays.
 */
public enum Detection {

    // Movement
    FLY(Family.MOVEMENT, "fly", 5.0, 0.5),
    SPEED(Family.MOVEMENT, "speed", 6.0, 1.0),
    STEP(Family.MOVEMENT, "step", 8.0, 1.0),
    NO_CLIP(Family.MOVEMENT, "noclip", 3.0, 0.2),
    NO_FALL(Family.MOVEMENT, "nofall", 4.0, 0.3),
    TIMER(Family.MOVEMENT, "timer", 6.0, 0.5),

    // Combat
    REACH(Family.COMBAT, "reach", 8.0, 0.6),
    AUTO_CLICK(Family.COMBAT, "autoclick", 4.0, 0.1),
    AIM_SNAP(Family.COMBAT, "aimsnap", 6.0, 0.3),
    AIM_PATTERN(Family.COMBAT, "aimpattern", 3.0, 0.05),

    // World
    NUKER(Family.WORLD, "nuker", 4.0, 0.3),
    FAST_BREAK(Family.WORLD, "fastbreak", 6.0, 0.4),
    FAR_BREAK(Family.WORLD, "farbreak", 5.0, 0.3),
    SCAFFOLD(Family.WORLD, "scaffold", 8.0, 0.5),
    /**
     * A decay of zero means the level never drops on its own.
     */
    XRAY(Family.WORLD, "xray", 2.0, 0.0),

    // Session
    AUTO_RECONNECT(Family.SESSION, "autoreconnect", 1.0, 0),
    COMBAT_LOG(Family.SESSION, "combatlog", 2.0, 0.01),

    // Client
    CHEAT_CLIENT(Family.CLIENT, "cheatclient", 1.0, 0),
    CHEAT_MOD(Family.CLIENT, "cheatmod", 1.0, 0),
    SPOOFED_CLIENT(Family.CLIENT, "spoofedclient", 1.0, 0),
    PACK_REFUSED(Family.CLIENT, "packrefused", 1.0, 0),
    XRAY_MOD(Family.CLIENT, "xraymod", 1.0, 0);

    /**
     * Cached once so loops and ordinal-indexed arrays elsewhere share one array instead of getting
     * a fresh copy from values() on every call.
     */
    public static final Detection[] VALUES = values();

    /** The detection families, each with an id and an icon item. */
    public enum Family {
        MOVEMENT("movement", Items.FEATHER),
        COMBAT("combat", Items.IRON_SWORD),
        WORLD("world", Items.DIAMOND_ORE),
        SESSION("session", Items.ENDER_PEARL),
        CLIENT("client", Items.OBSERVER);

        /** Stable id of the family. */
        private final String id;
        private final Item icon;

        Family(String id, Item icon) {
            this.id = id;
            this.icon = icon;
        }

        public String id() {
            return id;
        }

        public Item icon() {
            return icon;
        }
    }

    private final Family family;
    /** Stable id of the detection. */
    private final String id;
    /** Level a detection has to reach to be reported. */
    private final double reportAt;
    /** Decay in points per second. */
    private final double decayPerSecond;

    Detection(Family family, String id, double reportAt, double decayPerSecond) {
        this.family = family;
        this.id = id;
        this.reportAt = reportAt;
        this.decayPerSecond = decayPerSecond;
    }

    public Family family() {
        return family;
    }

    public String id() {
        return id;
    }

    public double reportAt() {
        return reportAt;
    }

    public double decayPerSecond() {
        return decayPerSecond;
    }

    /** The translation key under which this detection is labelled. */
    public String labelKey() {
        // The key is built from the id, so renaming an id also changes which translation is looked
        // up.
        return "anticheat.detection." + id;
    }

    /** Case-insensitive lookup by id or enum name; null when nothing matches. */
    public static Detection byId(String id) {
        if (id == null) {
            return null;
        }
        // Locale.ROOT keeps the match independent of the server's default locale. Both "noclip"
        // and " NO_CLIP " resolve to NO_CLIP.
        String needle = id.trim().toLowerCase(Locale.ROOT);
        for (Detection d : VALUES) {
            // The first match in declaration order wins.
            if (d.id.equals(needle) || d.name().toLowerCase(Locale.ROOT).equals(needle)) {
                return d;
            }
        }
        return null;
    }
}
