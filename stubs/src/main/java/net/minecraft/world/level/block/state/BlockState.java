// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

/** A block in a given state. */
public class BlockState {
}
