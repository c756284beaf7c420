// Stand-in for Minecraft's RenderType: how a batch of vertices is drawn (only the line type is used).
package net.minecraft.client.renderer;

/** A draw kind. */
public record RenderType(String name) {
    private static final RenderType LINES = new RenderType("lines");

    public static RenderType lines() {
        return LINES;
    }
}
