package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.Actor;
import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.BanManager;
import com.velvinex.adminpanel.util.Sanctions;

import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * What {@link AntiCheat} should do, beyond the report, when a detection fires.
 *
 * <p>A detection without a configured response only alerts staff; kicks, jails
 * and bans happen only when the config asks for them.
 */
public final class CheatResponse {

    /**
     * Kinds must stay in order of severity, because alertsStaff compares ordinals and apply treats
     * anything past ALERT as a sanction.
     */
    public enum Kind { NONE, LOG, ALERT, KICK, JAIL, TEMPBAN, BAN }

    /** Written down and shown to staff, with no sanction. */
    public static final CheatResponse ALERT_ONLY = new CheatResponse(Kind.ALERT, 0L);

    private final Kind kind;
    private final long durationMs;

    private CheatResponse(Kind kind, long durationMs) {
        this.kind = kind;
        this.durationMs = durationMs;
    }

    public Kind kind()        { return kind; }
    public long durationMs()  { return durationMs; }

    /** A detection is always written down unless the response is explicitly NONE. */
    public boolean writesLog()   { return kind != Kind.NONE; }

    /** Speaking to staff is ALERT or heavier. */
    public boolean alertsStaff() { return kind.ordinal() >= Kind.ALERT.ordinal(); }

    /**
     * Parses a config entry: {@code none}, {@code ALERT}, {@code kick},
     * {@code jail:10m}, {@code tempban:7d}, {@code ban}. An unrecognised entry
     * falls back to {@link #ALERT_ONLY}.
     */
    public static CheatResponse parse(String raw) {
        if (raw == null || raw.isBlank()) return ALERT_ONLY;
        String s = raw.trim();

        int colon = s.indexOf(':');
        // Only the text before the first colon names the kind, and case does not matter, so
        // "Jail:10m" and "jail:10m" parse the same.
        String name = (colon < 0 ? s : s.substring(0, colon)).trim().toUpperCase(Locale.ROOT);
        Kind kind;
        try {
            kind = Kind.valueOf(name);
        } catch (IllegalArgumentException e) {
            // An unknown kind such as "mute" still alerts staff rather than being dropped.
            return ALERT_ONLY;
        }

        // A duration on a kind that ignores it, as in "kick:5m", is parsed and then never read;
        // apply reads durationMs only for JAIL and TEMPBAN.
        long ms = colon < 0 ? 0L : parseDuration(s.substring(colon + 1).trim());
        return new CheatResponse(kind, ms);
    }

    /** {@code 30m}, {@code 2h}, {@code 7d}, {@code 90s}; a bare number is minutes. */
    static long parseDuration(String raw) {
        if (raw == null || raw.isEmpty()) return 0L;

        // The last character is the unit unless it is a digit. "90s" gives 90 with 's', and "15"
        // gives 15 with no unit.
        char unit = raw.charAt(raw.length() - 1);
        String digits = Character.isDigit(unit) ? raw : raw.substring(0, raw.length() - 1);

        long n;
        try {
            n = Long.parseLong(digits.trim());
        } catch (NumberFormatException e) {
            // Text that does not parse, such as "xh", gives 0 ms.
            return 0L;
        }

        switch (Character.toLowerCase(unit)) {
            case 's': return n * 1000L;
            case 'm': return n * 60_000L;
            case 'h': return n * 3_600_000L;
            // For example, "7d" is 7 × 86,400,000 = 604,800,000 ms.
            case 'd': return n * 86_400_000L;
            default:  return n * 60_000L; // no or unknown unit: minutes
        }
    }

    /** The configured response for this detection, or {@link #ALERT_ONLY}. */
    public static CheatResponse forDetection(Detection detection) {
        Map<String, String> table = AdminConfig.get().anticheatResponses;
        // A missing table or a missing entry means the detection only alerts staff.
        if (table == null) return ALERT_ONLY;
        String raw = table.get(detection.id());
        return raw == null ? ALERT_ONLY : parse(raw);
    }

    /**
     * Carries the configured response out, acting as the system actor
     * {@code AntiCheat}.
     *
     * <p>Returns a short description of what was done.
     */
    static String apply(MinecraftServer server, ServerPlayer player, Detection detection) {
        CheatResponse r = forDetection(detection);

        // A check the modpack does not stand behind gets reported and never punished,
        // whatever the configuration says.
        if (ModpackProfile.forcedAgainstAdvice(detection) && r.kind.ordinal() > Kind.ALERT.ordinal()) {
            return "alert (forced on, so no sanction)";
        }

        String reason = "Anti-cheat: " + detection.id();

        // The scope attributes every sanction below to the system actor, and try-with-resources
        // closes it on return or exception.
        try (Actor.Scope ignored = Actor.system("AntiCheat")) {
            return switch (r.kind) {
                case NONE  -> "none";
                case LOG   -> "log";
                case ALERT -> "alert";

                case KICK -> {
                    Sanctions.kick(null, server, player.getUUID(), player.getName().getString(), reason);
                    yield "kick";
                }

                case JAIL -> {
                    boolean jailed = Sanctions.jail(null, server, player.getUUID(),
                            player.getName().getString(), reason, r.durationMs);
                    yield jailed ? "jail " + human(r.durationMs) : "jail failed (no jail location set)";
                }

                case TEMPBAN -> {
                    // BanManager takes whole minutes. Seconds are dropped and anything under a
                    // minute becomes 1, so "90s" bans for 1 minute.
                    long minutes = Math.max(1, r.durationMs / 60_000L);
                    BanManager.ban(null, server, player.getUUID(), player.getName().getString(), reason, minutes);
                    yield "tempban " + human(minutes * 60_000L);
                }

                case BAN -> {
                    BanManager.ban(null, server, player.getUUID(), player.getName().getString(), reason, 0L);
                    yield "ban";
                }
            };
        }
    }

    /**
     * Examples: 1,800,000 ms gives "30m", 7,200,000 gives "2h", 604,800,000 gives "7d" and
     * 5,400,000 (90 min) gives "1h30m". A positive value under a minute gives "0m".
     */
    private static String human(long ms) {
        if (ms <= 0) return "permanent";
        long min = ms / 60_000L;
        if (min < 60) return min + "m";
        if (min % 60 == 0 && min < 1440) return (min / 60) + "h";
        if (min % 1440 == 0) return (min / 1440) + "d";
        return (min / 60) + "h" + (min % 60) + "m";
    }
}
