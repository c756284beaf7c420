// Stand-in for Minecraft's RenderShape: how a block state is drawn.
package net.minecraft.world.level.block;

/** Draw kinds. */
public enum RenderShape {
    INVISIBLE,
    MODEL
}
