package com.velvinex.adminpanel.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Dates and ages for the panels: an absolute local date and time, and a short
 * "how long ago" in English or French (texts from the language files).
 */
public final class TimeFormat {

    private static final DateTimeFormatter ABSOLUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private TimeFormat() {
    }

    /** The moment in the server's time zone, e.g. {@code 2024-05-01 14:03}. */
    public static String absolute(long epochMs) {
        return ABSOLUTE.format(Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()));
    }

    /** How long ago the moment was, in the largest whole unit (seconds, minutes, hours, days). */
    public static String relative(long epochMs, boolean french) {
        String lang = french ? "fr" : "en";
        // A moment in the future (clock skew) reads as just now rather than a negative age.
        long seconds = Math.max(0, (System.currentTimeMillis() - epochMs) / 1000L);
        if (seconds < 5) return LanguageHelper.getText("time.just_now", lang);
        String key;
        long n;
        if (seconds < 60) {
            key = "time.ago.seconds";
            n = seconds;
        } else if (seconds < 3600) {
            key = "time.ago.minutes";
            n = seconds / 60;
        } else if (seconds < 86_400) {
            key = "time.ago.hours";
            n = seconds / 3600;
        } else {
            key = "time.ago.days";
            n = seconds / 86_400;
        }
        return LanguageHelper.getText(key, lang).replace("%n%", String.valueOf(n));
    }
}
