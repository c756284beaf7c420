// Stand-in for Minecraft's LightTexture: packed light values.
package net.minecraft.client.renderer;

/** Light constants. */
public final class LightTexture {
    /** Full block and sky light. */
    public static final int FULL_BRIGHT = 0xF000F0;

    private LightTexture() {
    }
}
