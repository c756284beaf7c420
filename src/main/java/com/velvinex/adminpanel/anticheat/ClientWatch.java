package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.AdminConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

/**
 * What a player <em>says</em> they are: the brand, channels, mod list and
 * resource pack status a client reports.
 *
 * <p>None of this is authoritative, since a client can report whatever it likes.
 */
final class ClientWatch {

    private ClientWatch() {}

    // ---------------------------------------------------------------------
    // Built-in lists
    // ---------------------------------------------------------------------

    /** Brand substrings of known cheat clients. */
    private static final String[] DEFAULT_CHEAT_BRANDS = {
            "wurst", "impact", "meteor", "future", "liquidbounce", "aristois",
            "rusherhack", "sigma", "inertia", "novoline", "moon client",
            "rise", "pyro", "bleach", "huzuni", "flux", "salhack", "kami",
            "lambda", "catclient", "konas", "vape", "raven", "astolfo",
            "nodus", "jigsaw", "zamorph", "xray"
    };

    /** Mod IDs of known cheat mods, matched exactly. */
    private static final String[] DEFAULT_CHEAT_MODS = {
            "wurst", "meteorclient", "meteor-client", "baritone", "impact",
            "liquidbounce", "aristois", "rusherhack",
            "xray", "xraymod", "advancedxray", "xraymodfabric",
            "autoclicker", "killaura", "aimbot", "nofall", "freecam",
            "seedcracker", "nocom", "fullbright", "autofish",
            "autototem",
            "x-to-xray", "xray-orevision", "xray-ce", "asteroid", "clubclient",
            "auto-fish-premium", "autofishingvertex", "syncac", "blockmacro",
            "smartclicker", "ghosttap-clicker", "holdclick", "clickify",
            "wynncraft-autoattack"
    };

    // ---------------------------------------------------------------------
    // Keywords, matched as substrings of the mod ID
    // ---------------------------------------------------------------------

    /** A declared mod whose ID contains one of these is treated as an X-ray mod. */
    private static final List<String> DEFAULT_XRAY_WORDS = List.of("xray", "x-ray", "x_ray");

    /**
     * Words that mean the <em>opposite</em> of what the match would say. A mod
     * named {@code AntiXray} or {@code CheatGuard} contains the word but is the
     * thing standing in the way of one.
     */
    private static final String[] NOT_A_CHEAT = {
            "anti", "fair", "guard", "detect", "snitch", "check",
            "track", "block", "legacy", "builder", "spectator",
            "report", "patch", "fix", "sentinel"
    };

    /** A declared mod whose ID contains one of these is reported as a cheat mod. */
    private static final List<String> DEFAULT_SUSPECT_WORDS = List.of(
            "autoclick", "auto-click", "killaura", "aimbot", "baritone", "freecam",
            "nofall", "fullbright", "autofish", "auto-fish", "nuker", "wallhack",
            "triggerbot", "clickaura"
    );

    // ---------------------------------------------------------------------
    // Engine
    // ---------------------------------------------------------------------

    static void onLogin(ServerPlayer player, CheatProfile p) {
    }

    /** Stores the declared brand and judges the first one against the cheat brands. */
    static void onBrand(ServerPlayer player, String raw) {
        CheatProfile p = AntiCheat.profile(player);
        if (p == null || raw == null || raw.isBlank()) return;

        String brand = raw.trim();
        // The stored brand is capped at 64 characters, which keeps the report text bounded.
        if (brand.length() > 64) brand = brand.substring(0, 64);
        p.brand = brand;

        // Only the first brand a player declares is judged.
        if (p.brandJudged) return;
        // The flag is set before scanning. A brand sent again is still stored, so brandOf returns
        // the latest one, but it is never matched.
        p.brandJudged = true;

        String lower = brand.toLowerCase(Locale.ROOT);
        // Entries match anywhere in the lower-cased brand, so a short entry catches every brand
        // that contains it.
        for (String needle : cheatBrands()) {
            // cheatBrands() turns a null config entry into an empty string, and an empty string is
            // contained in every brand.
            if (!needle.isEmpty() && lower.contains(needle)) {
                AntiCheat.flagOnce(player, Detection.CHEAT_CLIENT,
                        "the client calls itself \"" + brand + "\"", 95);
                return;
            }
        }
    }

    /** The brand this player declared, or the empty string if there has been none. */
    static String brandOf(ServerPlayer player) {
        CheatProfile p = AntiCheat.profile(player);
        return p == null || p.brand == null ? "" : p.brand;
    }

    /** The mod ids reported for this player this session, oldest first; empty if none. */
    static List<String> reportedModsOf(ServerPlayer player) {
        CheatProfile p = AntiCheat.profile(player);
        return p == null ? List.of() : List.copyOf(p.reportedMods);
    }

    /** Checks the channels the client registered against known cheat channels. */
    static void onChannels(ServerPlayer player, List<String> channels) {
        if (channels == null || channels.isEmpty()) return;
        // Channels are matched against the built-in list only; there is no config list for them.
        if (!AntiCheat.enabled(Detection.CHEAT_MOD)) return;

        for (String channel : channels) {
            if (channel == null) continue;
            String lower = channel.toLowerCase(Locale.ROOT);
            // The same registration hands its namespaces to onModList, which judges a mod by its id:
            // a channel of a namespace it reports is left to it, so one mod is judged once; one of an
            // allowed mod is skipped, as there.
            String namespace = lower.substring(0, Math.max(0, lower.indexOf(':')));
            if (AllowedMods.isAllowed(namespace) || List.of(cheatMods()).contains(namespace)
                    || matchedSuspect(namespace) != null) continue;
            for (String needle : DEFAULT_CHEAT_CHANNELS) {
                if (lower.contains(needle)) {
                    AntiCheat.flagOnce(player, Detection.CHEAT_MOD,
                            "the client registered the channel " + channel, 90);
                    CheatProfile p = AntiCheat.profile(player);
                    if (p != null) p.reportedMods.add(namespace);
                    // The first matching channel ends the scan, so one call raises at most one
                    // flag.
                    return;
                }
            }
        }
    }

    /** Checks the list of mods a modded client declared. */
    static void onModList(ServerPlayer player, List<String> mods) {
        CheatProfile p = AntiCheat.profile(player);
        if (p == null || mods == null || mods.isEmpty()) return;

        if (AntiCheat.enabled(Detection.XRAY_MOD)) {
            for (String id : mods) {
                if (id == null) continue;
                String lower = id.toLowerCase(Locale.ROOT);
                // Allowed mods are skipped before any keyword is tried.
                if (AllowedMods.isAllowed(lower)) continue;

                String hit = matchedKeyword(lower);
                if (hit == null) continue;

                AntiCheat.flagOnce(player, Detection.XRAY_MOD,
                        "declared the mod \"" + id + "\", which contains \"" + hit + "\"", 95);
                p.reportedMods.add(id);
                break; // one is enough
            }
        }

        if (AntiCheat.enabled(Detection.CHEAT_MOD)) {
            // IDs are collected as the client declared them, not lower-cased, so the report shows
            // them as sent.
            List<String> hits = new ArrayList<>(2);
            for (String id : mods) {
                if (id == null) continue;
                String lower = id.toLowerCase(Locale.ROOT);
                if (AllowedMods.isAllowed(lower)) continue;
                for (String needle : cheatMods()) {
                    // This is an exact match only: "wurst-addon" misses here but can still be
                    // caught by a suspect keyword below.
                    if (lower.equals(needle)) { hits.add(id); break; }
                }
            }
            // Suspect keywords join the exact matches in the same report.
            for (String id : mods) {
                if (id == null) continue;
                String lower = id.toLowerCase(Locale.ROOT);
                if (AllowedMods.isAllowed(lower)) continue;
                // The comparison uses the original ID, so a mod already matched exactly is not
                // listed twice.
                if (hits.contains(id)) continue;
                if (matchedSuspect(lower) != null) hits.add(id);
            }
            if (!hits.isEmpty()) {
                AntiCheat.flagOnce(player, Detection.CHEAT_MOD,
                        "installed: " + String.join(", ", hits), 90);
                p.reportedMods.addAll(hits);
            }
        }

        // --- A declaration checked against reality -------------------------

        if (!AntiCheat.enabled(Detection.SPOOFED_CLIENT)) return;
        // The spoof check needs a brand. A mod list that arrives before the brand skips it, and
        // onBrand does not run it later.
        String brand = p.brand;
        if (brand == null) return;
        String lowerBrand = brand.toLowerCase(Locale.ROOT);

        // The count must be above one, so a vanilla brand with a single declared mod passes.
        if (lowerBrand.equals("vanilla") && mods.size() > 1) {
            AntiCheat.flagOnce(player, Detection.SPOOFED_CLIENT,
                    "calls itself vanilla while declaring " + mods.size() + " mods", 85);
        }
    }

    /** The first X-ray keyword found in the mod ID, or {@code null}. */
    private static String matchedKeyword(String modId) {
        List<String> words = AdminConfig.get().anticheatXrayModKeywords;
        // An empty config list falls back to the defaults, so emptying the list does not switch
        // the check off.
        if (words == null || words.isEmpty()) words = DEFAULT_XRAY_WORDS;
        return firstWordIn(modId, words);
    }

    /** The first suspect keyword found in the mod ID, or {@code null}. */
    private static String matchedSuspect(String modId) {
        List<String> words = AdminConfig.get().anticheatSuspectModKeywords;
        if (words == null || words.isEmpty()) words = DEFAULT_SUSPECT_WORDS;
        return firstWordIn(modId, words);
    }

    private static String firstWordIn(String modId, List<String> words) {
        // The opposite markers are checked against the whole ID first, so "antixray" never matches
        // because it contains "anti".
        if (isOpposite(modId)) return null;
        for (String word : words) {
            if (word == null || word.isBlank()) continue;
            String w = word.trim().toLowerCase(Locale.ROOT);
            // Configured words shorter than four characters are ignored too: "aim" never matches,
            // while "xray" does.
            if (w.length() < 4) continue; // too short to mean anything inside a word
            if (modId.contains(w)) return w;
        }
        return null;
    }

    /** Whether the mod ID names something that fights cheats rather than one. */
    private static boolean isOpposite(String lowerModId) {
        for (String marker : NOT_A_CHEAT) {
            // A marker anywhere in the ID excuses it; "xrayfix" is excused by "fix".
            if (lowerModId.contains(marker)) return true;
        }
        return false;
    }

    /**
     * When the server requires its resource pack, flags a player whose pack
     * was declined, failed, invalid or discarded.
     */
    static void onPackStatus(ServerPlayer player, String status) {
        // The config switch and the detection must both be on.
        if (!AdminConfig.get().anticheatRequirePack) return;
        if (!AntiCheat.enabled(Detection.PACK_REFUSED)) return;

        if (status == null) return;
        // Statuses are matched by fragment, so any status containing these parts counts. The
        // upper-cased form is what goes into the report.
        String s = status.toUpperCase(Locale.ROOT);
        boolean refused = s.contains("DECLIN") || s.contains("FAIL")
                || s.contains("INVALID") || s.contains("DISCARD");
        if (!refused) return;

        AntiCheat.flagOnce(player, Detection.PACK_REFUSED,
                "the required resource pack ended as " + s, 70);
    }

    // ---------------------------------------------------------------------
    // Configuration, with the built-ins as the fallback
    // ---------------------------------------------------------------------

    /**
     * The configured list, trimmed and lower-cased, or the built-in one when
     * the config has none or an empty one.
     */
    private static String[] cheatBrands() {
        List<String> mine = AdminConfig.get().anticheatCheatBrands;
        // A non-empty config list replaces the built-in list; it is not added to it.
        if (mine == null || mine.isEmpty()) return DEFAULT_CHEAT_BRANDS;
        String[] out = new String[mine.size()];
        for (int i = 0; i < out.length; i++) {
            String word = mine.get(i);
            // A null entry becomes an empty string, so the output keeps the same length and order
            // as the config.
            out[i] = word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
        }
        return out;
    }

    private static String[] cheatMods() {
        List<String> mine = AdminConfig.get().anticheatCheatMods;
        if (mine == null || mine.isEmpty()) return DEFAULT_CHEAT_MODS;
        String[] out = new String[mine.size()];
        for (int i = 0; i < out.length; i++) {
            String word = mine.get(i);
            out[i] = word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
        }
        return out;
    }

    /** The built-in lists. */
    static List<String> defaultCheatBrands() { return List.of(DEFAULT_CHEAT_BRANDS); }
    /**
     * Callers get unmodifiable lists.
     */
    static List<String> defaultCheatMods()   { return List.of(DEFAULT_CHEAT_MODS); }
    static List<String> defaultSuspectWords(){ return DEFAULT_SUSPECT_WORDS; }

    /** Substrings of channel names registered by known cheat clients. */
    private static final String[] DEFAULT_CHEAT_CHANNELS = {
            "baritone", "wurst", "meteor", "impact"
    };
}
