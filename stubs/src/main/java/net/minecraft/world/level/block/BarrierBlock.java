// Stand-in for Minecraft's BarrierBlock: the block class of barrier blocks (told apart by class only).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** The block class of barrier blocks. */
public class BarrierBlock extends Block {
    public BarrierBlock(String id, float destroyTime, float friction, Set<TagKey<Block>> tags) {
        super(id, destroyTime, friction, tags);
    }
}
