// Stand-in for Minecraft's HalfTransparentBlock: the block class of glass-like blocks (told apart by class only).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** The block class of glass-like blocks. */
public class HalfTransparentBlock extends Block {
    public HalfTransparentBlock(String id, float destroyTime, float friction, Set<TagKey<Block>> tags) {
        super(id, destroyTime, friction, tags);
    }
}
