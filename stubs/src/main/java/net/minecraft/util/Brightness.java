// Stand-in for Minecraft's Brightness: a block and sky light pair overriding a display's lighting.
package net.minecraft.util;

/** Light levels 0..15. */
public record Brightness(int block, int sky) {
    public static final Brightness FULL_BRIGHT = new Brightness(15, 15);
}
