package com.velvinex.adminpanel.util;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;

/**
 * A duration argument in MINUTES. A bare number (up to 9 digits) is taken as minutes; otherwise the
 * value must be a chain of 1 to 7 digits each followed by one of the units "smhdw", repeated with no
 * separators (e.g. 3m2s4h1d4m). Seconds are rounded up to whole minutes. Extras such as "4m30" are
 * refused.
 */
public final class DurationArg {

    /** Refusal sentinel — no real duration is negative. */
    public static final int INVALID = -1;

    /** Upper bound: 100 years in minutes. */
    private static final long MAX_MINUTES = 52560000L;

    /**
     * Each part holds 1 to 7 digits, so even 9999999w (about 6.05e12 seconds) stays well inside a
     * long.
     */
    private static final Pattern PART = Pattern.compile("(\\d{1,7})([smhdw])");

    /** Starter durations for tab completion. */
    public static final SuggestionProvider<CommandSourceStack> SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    List.of("15m", "30m", "1h", "6h", "1d", "7d", "30d"), builder);

    private DurationArg() {}

    /** Minutes for a duration string, {@link #INVALID} if null, empty, malformed or too large. */
    public static long parseMinutes(String raw) {
        if (raw == null) return INVALID;
        String s = raw.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return INVALID;
        // A string of only digits is read as minutes. The 9-digit cap keeps parseLong in range,
        // and any such value above MAX_MINUTES is refused by check.
        if (s.chars().allMatch(Character::isDigit)) {
            if (s.length() > 9) return INVALID;
            return check(Long.parseLong(s)); // a bare number is minutes
        }
        long seconds = 0;
        Matcher m = PART.matcher(s);
        int end = 0;
        while (m.find()) {
            // find() skips over text that does not match, so each part must start exactly where
            // the previous one ended.
            if (m.start() != end) return INVALID; // a gap or stray character
            end = m.end();
            long n = Long.parseLong(m.group(1));
            seconds += switch (m.group(2).charAt(0)) {
                case 'm' -> n * 60;
                case 'h' -> n * 3600;
                case 'd' -> n * 86400;
                case 'w' -> n * 604800;
                default -> n;
            };
        }
        // For "4m30", the part "4m" ends at index 2 and "30" has no unit, so end is 2 and not 4.
        if (end == 0 || end != s.length()) return INVALID; // nothing matched, or trailing junk
        // This rounds up: 3m2s4h1d4m is 101222 s, and (101222 + 59) / 60 = 1688 minutes; "30s"
        // gives 1.
        return check((seconds + 59) / 60);
    }

    private static long check(long minutes) {
        return minutes > MAX_MINUTES ? INVALID : minutes;
    }

    /** Parses the named string argument as a duration in minutes. */
    public static long minutes(CommandContext<CommandSourceStack> ctx, String arg) {
        return parseMinutes(StringArgumentType.getString(ctx, arg));
    }
}
