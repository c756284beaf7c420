// Stand-in for Minecraft's LeavesBlock: the block class of leaves (told apart by class only).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** The block class of leaves. */
public class LeavesBlock extends Block {
    public LeavesBlock(String id, float destroyTime, float friction, Set<TagKey<Block>> tags) {
        super(id, destroyTime, friction, tags);
    }
}
