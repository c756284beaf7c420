/*
 * Works out, from the installed mod list, which anti-cheat detections to switch off and how far to
 * widen the rest. scan() resets all static state, lowercases each installed mod id and looks it up
 * in KNOWN, collecting the interferences found and the mods behind each. It then walks every
 * detection: a fatal interference switches the detection off unless the configured force list
 * names it, and otherwise the tolerance is the largest multiplier that applies. Results live in
 * arrays indexed by detection ordinal, and the query methods return neutral defaults until scan()
 * has run; say() logs a summary.
 */
package com.velvinex.adminpanel.anticheat;

import static com.velvinex.adminpanel.anticheat.ModpackProfile.Interference.*;

import com.velvinex.adminpanel.platform.Platform;
import com.velvinex.adminpanel.util.AdminConfig;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;

/**
 * Decides from the installed mod list which detections are switched off and which are widened
 * on this server.
 */
public final class ModpackProfile {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** What an installed mod can do that interferes with a detection. */
    public enum Interference {
        /** Lets the player fly. */
        FLIGHT,
        /** Changes how fast a player may travel. */
        SPEED,
        /** Lifts the step height. */
        STEP,
        /** Breaks several blocks at once. */
        MULTI_BREAK,
        /** Breaks blocks next to the original one. */
        VEIN_MINE,
        /** Resizes the player. */
        SCALE,
        /** Places or breaks blocks through a building tool. */
        BUILD_TOOL,
        /** Changes how combat works. */
        COMBAT,
        /** Adds modded ores and mining. */
        MODDED_MINING,
    }

    /** Mod id to the interferences it brings. Installed ids are lowercased before lookup. */
    private static final Map<String, Interference[]> KNOWN = known();

    /**
     * Built once during static initialisation. Keys must already be lowercase because
     * installedMods() lowercases ids before lookup; a mod missing from this table adds no
     * interference, and a repeated key would overwrite the earlier entry.
     */
    private static Map<String, Interference[]> known() {
        Map<String, Interference[]> m = new LinkedHashMap<>();

        m.put("mekanism", new Interference[]{FLIGHT, SPEED, STEP, MULTI_BREAK, MODDED_MINING});
        m.put("mekanismtools", new Interference[]{MULTI_BREAK});

        m.put("create", new Interference[]{SPEED, STEP, MULTI_BREAK, BUILD_TOOL, MODDED_MINING});
        m.put("create_jetpack", new Interference[]{FLIGHT});
        m.put("create_sa", new Interference[]{FLIGHT});
        m.put("flightlib", new Interference[]{FLIGHT});
        m.put("create_hypertube", new Interference[]{FLIGHT, SPEED});
        m.put("railways", new Interference[]{SPEED});
        m.put("immersiveengineering", new Interference[]{FLIGHT, SPEED, MODDED_MINING});

        m.put("immersive_aircraft", new Interference[]{FLIGHT, SPEED});
        m.put("man_of_many_planes", new Interference[]{FLIGHT, SPEED});

        m.put("elevatorid", new Interference[]{FLIGHT});
        m.put("refinedstorage", new Interference[]{MODDED_MINING});
        m.put("occultism", new Interference[]{FLIGHT, MODDED_MINING});

        m.put("ars_nouveau", new Interference[]{FLIGHT, SPEED, MULTI_BREAK, BUILD_TOOL});
        m.put("irons_spellbooks", new Interference[]{FLIGHT, SPEED, MULTI_BREAK, COMBAT});
        m.put("parcool", new Interference[]{FLIGHT, SPEED, STEP});
        m.put("pehkui", new Interference[]{SCALE, SPEED, STEP, FLIGHT});

        m.put("artifacts", new Interference[]{FLIGHT, SPEED, STEP});
        m.put("caelus", new Interference[]{FLIGHT});
        m.put("elytraslot", new Interference[]{FLIGHT});
        m.put("customizableelytra", new Interference[]{FLIGHT});
        m.put("dragondropselytra", new Interference[]{FLIGHT});
        m.put("toofast", new Interference[]{SPEED});
        m.put("sneak_through_berries", new Interference[]{SPEED});

        m.put("apotheosis", new Interference[]{SPEED, STEP, COMBAT});
        m.put("apothic_attributes", new Interference[]{SPEED, COMBAT});
        m.put("attributefix", new Interference[]{SPEED, COMBAT});

        m.put("fallingtree", new Interference[]{MULTI_BREAK, VEIN_MINE});
        m.put("createoreexcavation", new Interference[]{MULTI_BREAK, VEIN_MINE});
        m.put("veinmining", new Interference[]{MULTI_BREAK, VEIN_MINE});
        m.put("buildinggadgets", new Interference[]{MULTI_BREAK, BUILD_TOOL});
        m.put("buildinggadgets2", new Interference[]{MULTI_BREAK, BUILD_TOOL});
        m.put("worldedit", new Interference[]{MULTI_BREAK, BUILD_TOOL});

        m.put("ftbessentials", new Interference[]{FLIGHT, SPEED});
        m.put("paraglider", new Interference[]{FLIGHT});

        m.put("palladium", new Interference[]{FLIGHT, SPEED, STEP});

        m.put("pneumaticcraft", new Interference[]{FLIGHT, SPEED, STEP});

        m.put("hexcasting", new Interference[]{FLIGHT, SPEED, MULTI_BREAK});

        m.put("rightclickharvest", new Interference[]{MULTI_BREAK});
        m.put("ars_additions", new Interference[]{MULTI_BREAK});
        m.put("ars_technica", new Interference[]{MULTI_BREAK});

        m.put("epicfight", new Interference[]{COMBAT, SPEED});
        m.put("bettercombat", new Interference[]{COMBAT});
        m.put("simplyswords", new Interference[]{COMBAT});
        m.put("mowziesmobs", new Interference[]{COMBAT});

        m.put("biomesoplenty", new Interference[]{MODDED_MINING});
        m.put("twilightforest", new Interference[]{MODDED_MINING});
        m.put("aether", new Interference[]{MODDED_MINING, FLIGHT});
        m.put("deep_aether", new Interference[]{MODDED_MINING});
        m.put("deeperdarker", new Interference[]{MODDED_MINING, FLIGHT});
        m.put("advancednetherite", new Interference[]{MODDED_MINING});
        m.put("undergarden", new Interference[]{MODDED_MINING});

        return m;
    }

    /**
     * Interferences that make a detection unreliable; if any of them is present the detection
     * is switched off unless forced on.
     */
    private static Interference[] fatalFor(Detection detection) {
        // Array order matters: scan() uses the first present entry as the reason. For SCAFFOLD
        // with both BUILD_TOOL and FLIGHT present, the reason describes BUILD_TOOL. Detections
        // without a case get an empty array and are never switched off.
        return switch (detection) {
            case FLY -> new Interference[]{FLIGHT};
            case STEP -> new Interference[]{STEP};
            case NUKER, FAST_BREAK -> new Interference[]{MULTI_BREAK};
            case SCAFFOLD -> new Interference[]{BUILD_TOOL, FLIGHT};
            case XRAY -> new Interference[]{VEIN_MINE};
            case AIM_SNAP, AIM_PATTERN -> new Interference[]{COMBAT};
            case NO_CLIP -> new Interference[]{SCALE};
            default -> new Interference[0];
        };
    }

    /**
     * Per-interference tolerance multipliers: a present interference widens the detection's bar
     * instead of switching it off.
     */
    private static Map<Interference, Double> stretchFor(Detection detection) {
        // Multipliers are combined by taking the maximum, not the product. For SPEED with both
        // SPEED and SCALE present the tolerance is 2.5, yet both interferences are named in the
        // reason.
        Map<Interference, Double> m = new LinkedHashMap<>(2);
        switch (detection) {
            case XRAY -> m.put(MODDED_MINING, 3.0);
            case SPEED -> {
                m.put(SPEED, 2.5);
                m.put(SCALE, 2.0);
            }
            case NO_FALL -> {
                m.put(FLIGHT, 2.0);
            }
            case REACH -> {
                m.put(SCALE, 2.5);
                m.put(BUILD_TOOL, 1.5);
            }
            case FAR_BREAK -> {
                m.put(BUILD_TOOL, 3.0);
                m.put(SCALE, 2.0);
            }
            case AUTO_CLICK -> m.put(COMBAT, 1.5);
            default -> { }
        }
        return m;
    }

    /**
     * Replaced rather than cleared by scan(), so it is not final; anyDecision() reads it.
     */
    private static EnumSet<Interference> present = EnumSet.noneOf(Interference.class);
    /**
     * OFF, FORCED, TOLERANCE and BECAUSE are all indexed by Detection.ordinal() and sized to
     * Detection.VALUES, so each detection has exactly one slot.
     */
    private static final boolean[] OFF = new boolean[Detection.VALUES.length];
    private static final boolean[] FORCED = new boolean[Detection.VALUES.length];
    /** Tolerance of a check forced on despite a fatal interference. */
    private static final double FORCED_TOLERANCE = 3.0;
    /**
     * Holds zeros until the first scan() fills it with 1.0; tolerance() hides that by checking
     * scanned.
     */
    private static final double[] TOLERANCE = new double[Detection.VALUES.length];
    private static final String[] BECAUSE = new String[Detection.VALUES.length];
    /**
     * TreeSet keeps each interference's mod ids sorted and free of duplicates, so describe() names
     * the alphabetically first three.
     */
    private static final Map<Interference, Set<String>> CULPRITS = new LinkedHashMap<>();
    /**
     * Once true, the query methods read the arrays instead of returning their defaults.
     */
    private static volatile boolean scanned;

    private ModpackProfile() {}

    /**
     * Matches the installed mods against {@link #KNOWN} and settles every check. Resets the
     * result of any earlier call.
     */
    public static void scan() {
        // Resetting everything first lets scan() be called again, for example after a config
        // change, without stale results surviving.
        Arrays.fill(TOLERANCE, 1.0);
        Arrays.fill(OFF, false);
        Arrays.fill(FORCED, false);
        Arrays.fill(BECAUSE, null);
        CULPRITS.clear();
        present = EnumSet.noneOf(Interference.class);
        // Set even on the early returns below, so queries then report the reset values: nothing
        // off and every tolerance 1.0.
        scanned = true;

        // With modpack awareness disabled, no mod is examined and every detection keeps its
        // neutral state.
        if (!AdminConfig.get().anticheatRespectModpack) {
            LOGGER.info("[AntiCheat] Modpack awareness is off; every check runs at its configured thresholds");
            return;
        }

        for (String id : installedMods()) {
            Interference[] fx = KNOWN.get(id);
            if (fx == null) {
                continue;
            }
            for (Interference f : fx) {
                present.add(f);
                // One mod can add several interferences, and one interference can collect several
                // mods.
                CULPRITS.computeIfAbsent(f, k -> new TreeSet<>()).add(id);
            }
        }
        // Returning here skips say(), so only this single line is logged.
        if (present.isEmpty()) {
            LOGGER.info("[AntiCheat] No mod known to interfere with a check; everything is on");
            return;
        }

        // Entries are matched against Detection.id() only, so "noclip" forces NO_CLIP but
        // "no_clip" does not.
        List<String> forced = forcedOn();
        for (Detection d : Detection.VALUES) {
            String fatal = null;
            for (Interference f : fatalFor(d)) {
                if (present.contains(f)) {
                    fatal = describe(f);
                    break;
                }
            }
            // An off detection gets a reason but keeps tolerance 1.0, which is why say() lists it
            // as off and not as widened.
            if (fatal != null && !forced.contains(d.id())) {
                OFF[d.ordinal()] = true;
                BECAUSE[d.ordinal()] = fatal;
                continue;
            }
            // A check forced on despite a fatal interference runs with a widened bar.
            double tolerance = 1.0;
            StringBuilder why = new StringBuilder();
            // A forced detection starts at FORCED_TOLERANCE, so a smaller stretch can never lower
            // its bar below 3.0.
            if (fatal != null) {
                FORCED[d.ordinal()] = true;
                tolerance = FORCED_TOLERANCE;
                why.append("forced on despite ").append(fatal);
            }
            for (Map.Entry<Interference, Double> e : stretchFor(d).entrySet()) {
                if (!present.contains(e.getKey())) {
                    continue;
                }
                // For NO_FALL with FLIGHT present, the tolerance becomes max(1.0, 2.0) = 2.0. A
                // present stretch is still named in the reason even when its value does not raise
                // the tolerance.
                tolerance = Math.max(tolerance, e.getValue());
                if (why.length() > 0) {
                    why.append(", ");
                }
                why.append(describe(e.getKey()));
            }
            TOLERANCE[d.ordinal()] = tolerance;
            // Every stretch value is above 1.0, so any present stretch records a reason here.
            if (tolerance > 1.0) {
                BECAUSE[d.ordinal()] = why.toString();
            }
            // Forced checks only report.
            if (FORCED[d.ordinal()]) {
                // Replaces the reason written just above; it already starts with "forced on
                // despite", giving for example "forced on despite flight (parcool), reporting
                // only".
                BECAUSE[d.ordinal()] = why + ", reporting only";
            }
        }
        say();
    }

    /**
     * Forced detections have a tolerance of 3.0 and so also appear in the widened list. The
     * closing hint line is logged whenever this method runs.
     */
    private static void say() {
        List<String> off = new ArrayList<>();
        List<String> wide = new ArrayList<>();
        for (Detection d : Detection.VALUES) {
            if (OFF[d.ordinal()]) {
                off.add(d.id());
            } else if (TOLERANCE[d.ordinal()] > 1.0) {
                wide.add(d.id());
            }
        }
        if (!off.isEmpty()) {
            LOGGER.warn("[AntiCheat] Switched off for this modpack: {}", String.join(", ", off));
            for (Detection d : Detection.VALUES) {
                if (OFF[d.ordinal()]) {
                    LOGGER.warn("[AntiCheat]   {} is off because of {}", d.id(), BECAUSE[d.ordinal()]);
                }
            }
        }
        if (!wide.isEmpty()) {
            LOGGER.info("[AntiCheat] Widened for this modpack: {}", String.join(", ", wide));
        }
        for (Detection d : Detection.VALUES) {
            if (FORCED[d.ordinal()]) {
                LOGGER.warn("[AntiCheat]   {} is kept on by anticheatForceChecks ({}); it will report and never sanction", d.id(), BECAUSE[d.ordinal()]);
            }
        }
        LOGGER.info("[AntiCheat] Force any of them back on with anticheatForceChecks in the config");
    }

    /**
     * Produces for example "multi break (create, fallingtree, mekanism and 2 more)" when five mods
     * bring MULTI_BREAK. When no mods are recorded for the interference, only the bare name is
     * returned.
     */
    private static String describe(Interference f) {
        Set<String> mods = CULPRITS.getOrDefault(f, Set.of());
        String name = f.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        if (mods.isEmpty()) {
            return name;
        }
        List<String> few = new ArrayList<>(mods);
        if (few.size() <= 3) {
            return name + " (" + String.join(", ", few) + ")";
        }
        return name + " (" + String.join(", ", few.subList(0, 3)) + " and " + (few.size() - 3) + " more)";
    }

    /**
     * Lowercasing here is what makes lookups in KNOWN case-insensitive.
     */
    private static List<String> installedMods() {
        List<String> out = new ArrayList<>();
        for (String id : Platform.modIds()) {
            out.add(id.toLowerCase(Locale.ROOT));
        }
        return out;
    }

    /** The configured forced checks: lowercased, trimmed, blanks dropped. */
    private static List<String> forcedOn() {
        // A missing list means nothing is forced; null and blank entries are skipped so they
        // cannot match any id.
        List<String> configured = AdminConfig.get().anticheatForceChecks;
        if (configured == null) {
            return List.of();
        }
        List<String> out = new ArrayList<>(configured.size());
        for (String id : configured) {
            if (id != null && !id.isBlank()) {
                out.add(id.trim().toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    /** Whether the profile switched this detection off. False until {@link #scan()} has run. */
    public static boolean disabled(Detection detection) {
        // Before any scan, every detection counts as enabled.
        return scanned && OFF[detection.ordinal()];
    }

    /**
     * Whether this check was forced on despite a fatal interference and now only reports.
     * False until {@link #scan()} has run.
     */
    public static boolean forcedAgainstAdvice(Detection detection) {
        return scanned && FORCED[detection.ordinal()];
    }

    /** How much looser this bar must be; {@code 1.0} when untouched. */
    public static double tolerance(Detection detection) {
        // Callers multiply or scale their thresholds by this; 1.0 leaves them unchanged.
        return scanned ? TOLERANCE[detection.ordinal()] : 1.0;
    }

    /** What loosened this bar or switched it off. Null when untouched. */
    public static String because(Detection detection) {
        return scanned ? BECAUSE[detection.ordinal()] : null;
    }

    /** One line per decision taken. */
    public static List<String> decisions() {
        // The state label checks OFF first, then FORCED, and falls back to widened. An example
        // line is "widened: xray - modded mining (biomesoplenty)".
        List<String> out = new ArrayList<>();
        if (!scanned) {
            return out;
        }
        for (Detection d : Detection.VALUES) {
            String why = BECAUSE[d.ordinal()];
            if (why != null) {
                String state = OFF[d.ordinal()] ? "off: "
                        : FORCED[d.ordinal()] ? "forced: " : "widened: ";
                out.add(state + d.id() + " - " + why);
            }
        }
        return out;
    }

    /** True when any interference was found. */
    public static boolean anyDecision() {
        // False when awareness is disabled, because scan() clears present before returning early.
        return scanned && !present.isEmpty();
    }
}
