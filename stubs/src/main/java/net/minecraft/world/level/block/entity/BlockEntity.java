// Stand-in for Minecraft's BlockEntity.
package net.minecraft.world.level.block.entity;

/** Data attached to a block. */
public class BlockEntity {
}
