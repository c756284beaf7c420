// Stand-in for Minecraft's FenceGateBlock: the block class of fence gates (told apart by class only).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** The block class of fence gates. */
public class FenceGateBlock extends Block {
    public FenceGateBlock(String id, float destroyTime, float friction, Set<TagKey<Block>> tags) {
        super(id, destroyTime, friction, tags);
    }
}
