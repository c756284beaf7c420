// Stand-in for Minecraft's TickingBlockEntity: an entry of a level's block-entity tick list.
package net.minecraft.world.level.block.entity;

/** Something the level ticks for a block entity. */
public interface TickingBlockEntity {
    void tick();

    boolean isRemoved();
}
