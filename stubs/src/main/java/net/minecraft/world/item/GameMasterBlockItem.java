// Stand-in for Minecraft's GameMasterBlockItem: a block item only operators may use (command blocks, jigsaws…).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** An operator-only block item. */
public class GameMasterBlockItem extends BlockItem {
    public GameMasterBlockItem(Block block) {
        super(block);
    }
}
