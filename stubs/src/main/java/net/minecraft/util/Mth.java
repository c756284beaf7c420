// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

/** Math helpers. */
public final class Mth {
    private Mth() {
    }

    /** The angle brought into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static float sin(double value) {
        return (float) Math.sin(value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
