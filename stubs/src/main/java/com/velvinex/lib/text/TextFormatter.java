// Stand-in for the maker's library (com.velvinex.lib): human-readable durations.
package com.velvinex.lib.text;

/** Formats durations such as {@code 1d 2h}, {@code 15m}, {@code 30s}. */
public final class TextFormatter {

    private TextFormatter() {
    }

    /** The two largest non-zero units of {@code ms}; {@code 0s} for nothing. */
    public static String formatMs(long ms) {
        long s = Math.max(0L, ms) / 1000L;
        long[] sizes = {86400L, 3600L, 60L, 1L};
        String[] units = {"d", "h", "m", "s"};
        StringBuilder out = new StringBuilder();
        int shown = 0;
        for (int i = 0; i < sizes.length && shown < 2; i++) {
            long n = s / sizes[i];
            s %= sizes[i];
            if (n > 0 || (shown > 0)) {
                if (n > 0) {
                    if (out.length() > 0) out.append(' ');
                    out.append(n).append(units[i]);
                }
                shown++;
            }
        }
        return out.length() == 0 ? "0s" : out.toString();
    }
}
