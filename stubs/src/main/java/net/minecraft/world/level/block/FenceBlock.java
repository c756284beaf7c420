// Stand-in for Minecraft's FenceBlock: the block class of fences (told apart by class only).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** The block class of fences. */
public class FenceBlock extends Block {
    public FenceBlock(String id, float destroyTime, float friction, Set<TagKey<Block>> tags) {
        super(id, destroyTime, friction, tags);
    }
}
