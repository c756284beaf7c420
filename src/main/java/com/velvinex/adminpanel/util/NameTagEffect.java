/*
 * Turns a plain name into an animated chat Component, using the effect, colour list, speed and
 * text flags read from a NameTagStyle. render folds tick, partial tick and speed into one time
 * value t and picks a branch for the style's effect. Most branches hand a (glyph index, glyph
 * count) → RGB lambda to perGlyph or styledGlyphs, which build one literal child per character;
 * the rest colour the whole name at once. The colour helpers, wave shapes and the noise hash are
 * pure functions with no shared mutable state, so a given name, style, tick and partial always
 * render the same frame.
 */
package com.velvinex.adminpanel.util;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.Mth;

/**
 * Animated colour effects for name tags. Every effect is a function of the animation tick, the partial
 * tick and the {@link NameTagStyle} (colours, speed and text flags).
 */
public enum NameTagEffect {
    NONE("none"), SOLID("solid"), GRADIENT("gradient"), RAINBOW("rainbow"), BREATHING("breathing"),
    CHASE("chase"), WAVE("wave"), BLINK("blink"), FADE("fade"), TYPEWRITER("typewriter"),
    RANDOM("random"), FLOW("flow"), SPECTRUM("spectrum"), SCANNER("scanner"), STRIPES("stripes"),
    SHIMMER("shimmer"), HEARTBEAT("heartbeat"), NEON("neon"), SCRAMBLE("scramble"), GLITCH("glitch"),
    FIRE("fire"), ICE("ice"), TOXIC("toxic"), OCEAN("ocean"), SUNSET("sunset"), AURORA("aurora"),
    GALAXY("galaxy"), GOLD("gold"), MATRIX("matrix"), POLICE("police"), CANDY("candy");

    /**
     * Lowercase key that fromId matches case-insensitively and that selectableIds lists.
     */
    private final String id;

    private static final int WHITE = 0xFFFFFF;

    /**
     * Fixed palettes for the themed effects, used instead of the style's own colours;
     * gradientColor reads each list as ordered stops, and loopColor wraps from the last stop back
     * to the first.
     */
    private static final List<Integer> FIRE_COLORS = List.of(0xFFF59D, 0xFFB300, 0xFF5722, 0xC62828);
    private static final List<Integer> ICE_COLORS  = List.of(0xE1F5FE, 0x81D4FA, 0x29B6F6, 0x0288D1);
    private static final List<Integer> TOXIC_COLORS = List.of(0xD4FF00, 0x76FF03, 0x00C853);
    private static final List<Integer> OCEAN_COLORS = List.of(0x18FFFF, 0x00B0FF, 0x1565C0);
    private static final List<Integer> SUNSET_COLORS = List.of(0xFFD54F, 0xFF7043, 0xEC407A, 0x7E57C2);
    private static final List<Integer> AURORA_COLORS = List.of(0x00E676, 0x1DE9B6, 0x40C4FF, 0xB388FF);
    private static final List<Integer> GALAXY_COLORS = List.of(0x7C4DFF, 0x4527A0, 0xE040FB, 0x448AFF);
    private static final List<Integer> GOLD_COLORS = List.of(0xFFE082, 0xFFB300, 0xFF8F00);
    private static final List<Integer> CANDY_COLORS = List.of(0xFF4FA3, WHITE);
    private static final List<Integer> GLITCH_NOISE = List.of(0xFF00FF, 0x00FFFF, WHITE);

    NameTagEffect(String id) {
        this.id = id;
    }

    public String id() { return id; }

    public boolean wantsColors() {
        // The answer is fixed per constant by this switch; every unlisted constant yields false,
        // including constants whose render branch reads the colour list.
        return switch (this) {
            case GRADIENT, CHASE, WAVE, FLOW, SCANNER, STRIPES, SHIMMER, NEON, SCRAMBLE, GLITCH -> true;
            default -> false;
        };
    }

    public static NameTagEffect fromId(String id) {
        if (id == null) return null;
        // Linear scan in declaration order with equalsIgnoreCase, so "Rainbow" or "RAINBOW" both
        // give RAINBOW; unknown ids fall through to null.
        for (NameTagEffect e : values()) {
            if (e.id.equalsIgnoreCase(id)) return e;
        }
        return null;
    }

    /**
     * The ids of every effect except {@link #NONE}.
     */
    public static String[] selectableIds() {
        NameTagEffect[] all = values();
        // Sized one short because exactly one constant, NONE, is skipped; ids keep declaration
        // order.
        String[] out = new String[all.length - 1];
        int j = 0;
        for (NameTagEffect e : all) {
            if (e == NONE) continue;
            out[j++] = e.id;
        }
        return out;
    }

    /**
     * Renders {@code plainName} with the effect and text flags of {@code style}. A null or empty name, a
     * null style or a no-op style yields a plain literal. A tick and partial of zero render the still frame.
     */
    public static Component render(String plainName, NameTagStyle style, float tick, float partial) {
        // Returning here for empty names means no branch below ever calls frac or loops with a
        // count of zero.
        if (plainName == null || plainName.isEmpty()) return Component.literal(plainName == null ? "" : plainName);
        if (style == null || style.isNoOp()) return Component.literal(plainName);
        final NameTagEffect effect = style.effect();
        // Many branches call colors.get(0), so those effects need at least one colour in this
        // list.
        final List<Integer> colors = style.colors();
        // Speed raises the time rate linearly: speed 5 at tick 100, partial 0.5 gives a factor of
        // 0.02 + 0.06 = 0.08 and t = 100.5 × 0.08 = 8.04.
        final float t = (tick + partial) * (0.02f + style.speed() * 0.012f);
        final boolean still = tick == 0f && partial == 0f;

        return switch (effect) {
            case NONE -> applyFlags(Component.literal(plainName), style);
            case SOLID -> applyFlags(Component.literal(plainName), style)
                    .withStyle(s -> s.withColor(TextColor.fromRgb(colors.get(0))));
            case GRADIENT -> perGlyph(plainName, style, (i, n) -> gradientColor(colors, frac(i, n)));
            case RAINBOW -> perGlyph(plainName, style, (i, n) -> {
                // Each glyph is shifted 0.08 of a hue turn, so about 12.5 glyphs span the whole
                // colour wheel; hsb wraps the hue again.
                float hue = (t + i * 0.08f) % 1f;
                return hsb(hue, 1f, 1f);
            });
            case BREATHING -> {
                // Brightness swings between 0.45 and 1.0, so the name never goes fully dark.
                float v = 0.45f + 0.55f * (0.5f + 0.5f * Mth.sin(t * 3.0f));
                final int base = colors.get(0);
                final int col = scaleBrightness(base, v);
                yield applyFlags(Component.literal(plainName), style)
                        .withStyle(s -> s.withColor(TextColor.fromRgb(col)));
            }
            case CHASE -> {
                float head = (t * 4.0f) % 1f;
                final int base = colors.get(0);
                final int hi = colors.size() > 1 ? colors.get(1) : WHITE;
                yield perGlyph(plainName, style, (i, n) -> {
                    float pos = frac(i, n);
                    float d = Math.abs(pos - head);
                    // Distance wraps around the ends: pos 0.95 and head 0.05 give d = 0.9, then
                    // min(0.9, 0.1) = 0.1, and the blend on the next line is 1 − 0.6 = 0.4.
                    d = Math.min(d, 1f - d);
                    // The highlight fades to nothing at a distance of 1/6 of the name.
                    float blend = Math.max(0f, 1f - d * 6f);
                    return lerpColor(base, hi, blend);
                });
            }
            case WAVE -> perGlyph(plainName, style, (i, n) -> {
                float w = 0.5f + 0.5f * Mth.sin(t * 3.0f + i * 0.6f);
                return gradientColor(colors, w);
            });
            case BLINK -> {
                // Toggles every 0.25 of t; the off phase shows the base colour at quarter
                // brightness.
                final boolean on = ((int) (t * 4.0f)) % 2 == 0;
                final int base = colors.get(0);
                final int col = on ? base : scaleBrightness(base, 0.25f);
                yield applyFlags(Component.literal(plainName), style)
                        .withStyle(s -> s.withColor(TextColor.fromRgb(col)));
            }
            case FADE -> {
                float f = 0.5f + 0.5f * Mth.sin(t * 2.0f);
                final int a = colors.get(0);
                // With a single colour, the fade runs toward a copy of it dimmed to 20%.
                final int b = colors.size() > 1 ? colors.get(1) : scaleBrightness(a, 0.2f);
                final int col = lerpColor(a, b, f);
                yield applyFlags(Component.literal(plainName), style)
                        .withStyle(s -> s.withColor(TextColor.fromRgb(col)));
            }
            case TYPEWRITER -> {
                int n = plainName.length();
                // reveal counts through 0..n+3, so the last four steps hold the full name before
                // the cycle restarts; for n = 5 and t·6 = 11.5 the value is 11.5 % 9 → 2 glyphs
                // shown.
                final int reveal = still ? n : (int) (t * 6.0f % (n + 4));
                final int shown = Math.min(n, reveal);
                final MutableComponent out = Component.empty();
                final int baseCol = colors.get(0);
                for (int i = 0; i < n; i++) {
                    final char c = plainName.charAt(i);
                    final boolean visible = i < shown;
                    MutableComponent g = Component.literal(String.valueOf(c));
                    // Hidden glyphs stay in place at 12% of the first colour, so the name's width
                    // does not change while it is typed.
                    final int col = visible ? gradientColor(colors, frac(i, n)) : scaleBrightness(baseCol, 0.12f);
                    out.append(decorate(g, style).withStyle(s -> s.withColor(TextColor.fromRgb(col))));
                }
                yield out;
            }
            case RANDOM -> perGlyph(plainName, style, (i, n) -> {
                int frame = (int) (t * 5.0f);
                // The hash mixes glyph index and a frame counter that steps five times per unit of
                // t; int overflow is expected, and floorMod keeps the index non-negative.
                int h = (i * 73856093) ^ (frame * 19349663);
                int idx = Math.floorMod(h, colors.size());
                return colors.get(idx);
            });
            // Subtracting a per-glyph offset makes a colour seen at glyph 0 reach glyph i
            // 0.08·i/0.6 later in t, so the pattern travels toward the end of the name.
            case FLOW -> perGlyph(plainName, style, (i, n) -> loopColor(colors, t * 0.6f - i * 0.08f));
            case SPECTRUM -> whole(plainName, style, hsb(t * 0.5f, 1f, 1f));
            case SCANNER -> {
                // The triangle wave sweeps the head from the first glyph to the last and back,
                // once per 1/1.2 of t.
                float head = triangle(t * 1.2f);
                final int base = colors.get(0);
                final int hi = colors.size() > 1 ? colors.get(1) : WHITE;
                yield perGlyph(plainName, style,
                        (i, n) -> lerpColor(base, hi, Math.max(0f, 1f - Math.abs(frac(i, n) - head) * 5f)));
            }
            // A single configured colour is striped against white.
            case STRIPES -> stripes(plainName, style, colors.size() > 1 ? colors : List.of(colors.get(0), WHITE), t);
            // Only glyphs whose hash for the current frame exceeds 0.82 flash; the frame steps
            // eight times per unit of t.
            case SHIMMER -> sparkle(plainName, style, t * 8.0f, 0.82f, (i, n) -> gradientColor(colors, frac(i, n)));
            case HEARTBEAT -> {
                float phase = fract(t * 0.7f);
                // Two pulses per cycle, at phase 0.08 and at 0.28 with 80% height, each 1/14 wide
                // on either side; brightness spans 0.4 to 1.0.
                float beat = Math.max(bump(phase, 0.08f), 0.8f * bump(phase, 0.28f));
                yield whole(plainName, style, scaleBrightness(colors.get(0), 0.4f + 0.6f * beat));
            }
            case NEON -> whole(plainName, style,
                    (!still && noise(0, (int) (t * 10.0f)) > 0.88f)
                            ? scaleBrightness(colors.get(0), 0.3f) : colors.get(0));
            case SCRAMBLE -> {
                final int total = plainName.length();
                final int shown = still ? total : Math.min(total, (int) (t * 5.0f % (total + 10)));
                yield styledGlyphs(plainName, style, (i, n) -> gradientColor(colors, frac(i, n)),
                        (i, n) -> i >= shown);
            }
            case GLITCH -> {
                final boolean burst = !still && noise(7, (int) (t * 2.5f)) > 0.55f;
                final int frame = (int) (t * 10.0f);
                yield styledGlyphs(plainName, style,
                        (i, n) -> (burst && noise(i, frame) > 0.5f)
                                ? GLITCH_NOISE.get(Math.floorMod(i + frame, GLITCH_NOISE.size()))
                                : gradientColor(colors, frac(i, n)), (i, n) -> burst && noise(i, frame) > 0.5f);
            }
            case FIRE -> perGlyph(plainName, style, (i, n) -> {
                // Weights sum to 1, so the mix of a smooth wave and per-frame noise stays in [0,
                // 1) before it indexes the fire palette.
                float f = 0.55f * wave(t * 7.0f + i * 1.7f) + 0.45f * noise(i, (int) (t * 10.0f));
                return gradientColor(FIRE_COLORS, f);
            });
            case ICE -> sparkle(plainName, style, t * 6.0f, 0.9f,
                    (i, n) -> loopColor(ICE_COLORS, t * 0.3f - i * 0.07f));
            case TOXIC -> perGlyph(plainName, style,
                    (i, n) -> gradientColor(TOXIC_COLORS, wave(t * 4.0f + i * 0.9f)));
            case OCEAN -> perGlyph(plainName, style,
                    (i, n) -> gradientColor(OCEAN_COLORS, wave(t * 2.0f + i * 0.45f)));
            case SUNSET -> perGlyph(plainName, style, (i, n) -> loopColor(SUNSET_COLORS, t * 0.35f - i * 0.06f));
            case AURORA -> perGlyph(plainName, style, (i, n) -> {
                // The inner sine bends the phase of the outer wave per glyph, so the bands drift
                // unevenly.
                float f = wave(t * 1.6f + i * 0.35f + 0.6f * Mth.sin(t * 0.7f + i * 0.2f));
                return gradientColor(AURORA_COLORS, f);
            });
            case GALAXY -> sparkle(plainName, style, t * 5.0f, 0.9f, (i, n) -> loopColor(GALAXY_COLORS, t * 0.4f - i * 0.09f));
            case GOLD -> {
                // The head runs from −0.3 to 1.3, so the shine starts and ends off the name; its
                // half-width on the next line is 1/7.
                float head = fract(t * 0.9f) * 1.6f - 0.3f;
                yield perGlyph(plainName, style, (i, n) -> lerpColor(gradientColor(GOLD_COLORS, frac(i, n)),
                        WHITE, Math.max(0f, 1f - Math.abs(frac(i, n) - head) * 7f)));
            }
            case MATRIX -> styledGlyphs(plainName, style, (i, n) -> {
                float phase = fract(t * 1.4f + noise(i, 0));
                return phase < 0.12f ? 0xD8FFD8 : lerpColor(0x00FF41, 0x005A14, (phase - 0.12f) / 0.88f);
            }, (i, n) -> !still && fract(t * 1.4f + noise(i, 0)) < 0.12f);
            case POLICE -> {
                final boolean flip = ((int) (t * 5.0f)) % 2 == 0;
                yield perGlyph(plainName, style,
                        (i, n) -> (i < n / 2) == flip ? 0xFF1744 : 0x2979FF);
            }
            case CANDY -> stripes(plainName, style, CANDY_COLORS, t);
        };
    }

    // -- per-glyph builders -------------------------------------------------------------------

    /** One colour per character; each glyph carries the style's text flags. */
    private static MutableComponent perGlyph(String plain, NameTagStyle style, GlyphColor fn) {
        MutableComponent out = Component.empty();
        final int n = plain.length();
        for (int i = 0; i < n; i++) {
            // Masked to 24 bits before TextColor.fromRgb.
            int col = fn.colorAt(i, n) & 0xFFFFFF;
            MutableComponent g = Component.literal(String.valueOf(plain.charAt(i)));
            out.append(decorate(g, style).withStyle(s -> s.withColor(TextColor.fromRgb(col))));
        }
        return out;
    }

    /**
     * One colour per glyph plus an independent per-glyph obfuscation test, so scramble/glitch/matrix can
     * obfuscate arbitrary glyphs.
     */
    private static MutableComponent styledGlyphs(String plain, NameTagStyle style,
                                                 GlyphColor color, GlyphTest scrambled) {
        MutableComponent out = Component.empty();
        final int n = plain.length();
        for (int i = 0; i < n; i++) {
            int col = color.colorAt(i, n) & 0xFFFFFF;
            boolean obfuscate = style.obfuscated() || scrambled.test(i, n);
            MutableComponent g = Component.literal(String.valueOf(plain.charAt(i)));
            out.append(decorate(g, style).withStyle(s -> s.withColor(TextColor.fromRgb(col)).withObfuscated(obfuscate)));
        }
        return out;
    }

    private static MutableComponent whole(String plain, NameTagStyle style, int rgb) {
        return applyFlags(Component.literal(plain), style)
                .withStyle(s -> s.withColor(TextColor.fromRgb(rgb & 0xFFFFFF)));
    }

    /** Coloured bands two glyphs wide that scroll over time. */
    private static MutableComponent stripes(String plain, NameTagStyle style, List<Integer> colors, float t) {
        return perGlyph(plain, style, (i, n) -> {
            // floor keeps negative positions banding correctly: at t = 0.5, glyph 0 gives
            // floor(−1.5) = −2, and floorMod(−2, 2) = 0 picks the first colour.
            int band = (int) Math.floor((i - t * 6.0f) / 2.0f);
            return colors.get(Math.floorMod(band, colors.size()));
        });
    }

    /** A soft sparkle that flicks individual, deterministic glyphs toward white. */
    private static MutableComponent sparkle(String plain, NameTagStyle style, float clock, float threshold,
                                            GlyphColor base) {
        // The frame is taken once per render, so the set of sparkling glyphs changes only when the
        // clock crosses an integer.
        int frame = (int) clock;
        return perGlyph(plain, style, (i, n) -> {
            float noise = noise(i, frame);
            return noise > threshold ? lerpColor(base.colorAt(i, n), WHITE, 0.85f) : base.colorAt(i, n);
        });
    }

    private static MutableComponent decorate(MutableComponent c, NameTagStyle s) {
        // Sets all five flags on the glyph's existing style; the caller then adds the colour on
        // top.
        return c.withStyle(st -> st.withBold(s.bold()).withItalic(s.italic())
                .withUnderlined(s.underline()).withStrikethrough(s.strikethrough())
                .withObfuscated(s.obfuscated()));
    }

    private static MutableComponent applyFlags(MutableComponent c, NameTagStyle s) {
        // Builds one Style carrying all five flags from Style.EMPTY and applies it to the whole
        // literal.
        Style st = Style.EMPTY.withBold(s.bold()).withItalic(s.italic())
                .withUnderlined(s.underline()).withStrikethrough(s.strikethrough()).withObfuscated(s.obfuscated());
        return c.withStyle(st);
    }

    // -- color / math helpers -----------------------------------------------------------------

    private static float frac(int i, int n) {
        // Position of a glyph from 0 to 1 along the name; for i = 2, n = 5 this is 0.5, and a
        // one-glyph name maps to 0.
        return n <= 1 ? 0f : (float) i / (float) (n - 1);
    }

    /** Maps position f in [0,1] along the stop list (non-looping, clamped). */
    private static int gradientColor(List<Integer> stops, float f) {
        if (stops.size() == 1) return stops.get(0);
        f = Mth.clamp(f, 0f, 1f);
        float scaled = f * (stops.size() - 1);
        int idx = (int) Math.floor(scaled);
        if (idx >= stops.size() - 1) return stops.get(stops.size() - 1);
        float local = scaled - idx;
        return lerpColor(stops.get(idx), stops.get(idx + 1), local);
    }

    /** Maps the fractional part of a position around the stop list (wraps seamlessly). */
    private static int loopColor(List<Integer> stops, float position) {
        if (stops.size() == 1) return stops.get(0);
        // With four stops and position 1.9, fract gives 0.9, scaled is 3.6 and idx is 3, so stop 3
        // blends 60% toward stop 0.
        float scaled = fract(position) * stops.size();
        int idx = (int) scaled % stops.size();
        return lerpColor(stops.get(idx), stops.get((idx + 1) % stops.size()), scaled - (int) scaled);
    }

    private static float fract(float v) {
        // Floor-based, so negatives wrap upward: −0.25 becomes 0.75.
        return v - (float) Math.floor(v);
    }

    private static float wave(float v) {
        return 0.5f + 0.5f * Mth.sin(v);
    }

    /** Triangle wave 0→1→0, period 1. */
    private static float triangle(float v) {
        // v = 0.25 gives p = 0.5 and a result of 0.5; v = 0.5 gives the peak of 1.
        float p = fract(v) * 2f;
        return 1f - Math.abs(p - 1f);
    }

    private static float bump(float phase, float centre) {
        // Zero once the phase is more than 1/14 from the centre.
        return Math.max(0f, 1f - Math.abs(phase - centre) * 14f);
    }

    /** Deterministic 0..1 hash of a glyph index and a frame number. */
    private static float noise(int index, int frame) {
        // Multiply, xor-shift and multiply mixing spreads nearby inputs; masking off the sign bit
        // and taking % 1000 gives values from 0 to 0.999 in steps of 0.001.
        int h = index * 73856093 ^ frame * 19349663;
        h ^= (h >>> 13);
        h *= 1274126177;
        h ^= (h >>> 16);
        return (h & 0x7FFFFFFF) % 1000 / 1000f;
    }

    private static int lerpColor(int a, int b, float t) {
        t = Mth.clamp(t, 0f, 1f);
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        // Channels are rounded separately: 0x000000 to 0xFF0000 at 0.5 gives round(127.5) = 128,
        // so 0x800000.
        int r = Math.round(ar + (br - ar) * t);
        int g = Math.round(ag + (bg - ag) * t);
        int bl = Math.round(ab + (bb - ab) * t);
        return (r << 16) | (g << 8) | bl;
    }

    private static int scaleBrightness(int rgb, float v) {
        v = Mth.clamp(v, 0f, 1f);
        // Scales each channel toward black: 0xFF8000 at 0.5 gives 0x804000.
        int r = Math.round(((rgb >> 16) & 0xFF) * v);
        int g = Math.round(((rgb >> 8) & 0xFF) * v);
        int b = Math.round((rgb & 0xFF) * v);
        return (r << 16) | (g << 8) | b;
    }

    private static int hsb(float h, float s, float b) {
        h = h - (float) Math.floor(h);
        float r = 0, g = 0, bl = 0;
        // Standard six-sector hue conversion: h = 0.5 with full saturation and brightness gives i
        // = 3, f = 0, so r = 0, g = 1, b = 1, that is 0x00FFFF.
        int i = (int) (h * 6f);
        float f = h * 6f - i;
        float p = b * (1f - s), q = b * (1f - f * s), t = b * (1f - (1f - f) * s);
        switch (i % 6) {
            case 0 -> {
                r = b;
                g = t;
                bl = p;
            }
            case 1 -> {
                r = q;
                g = b;
                bl = p;
            }
            case 2 -> {
                r = p;
                g = b;
                bl = t;
            }
            case 3 -> {
                r = p;
                g = q;
                bl = b;
            }
            case 4 -> {
                r = t;
                g = p;
                bl = b;
            }
            case 5 -> {
                r = b;
                g = p;
                bl = q;
            }
            default -> {
            }
        }
        int ri = Math.round(r * 255f), gi = Math.round(g * 255f), bi = Math.round(bl * 255f);
        return (ri << 16) | (gi << 8) | bi;
    }

    @FunctionalInterface
    private interface GlyphColor {
        /**
         * Receives the glyph's index and the name's length and returns an RGB colour; callers mask
         * it to 24 bits.
         */
        int colorAt(int index, int count);
    }

    @FunctionalInterface
    private interface GlyphTest {
        boolean test(int index, int count);
    }
}
