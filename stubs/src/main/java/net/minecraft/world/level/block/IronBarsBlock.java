// Stand-in for Minecraft's IronBarsBlock: the block class of iron bars and glass panes (told apart by class only).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** The block class of iron bars and glass panes. */
public class IronBarsBlock extends Block {
    public IronBarsBlock(String id, float destroyTime, float friction, Set<TagKey<Block>> tags) {
        super(id, destroyTime, friction, tags);
    }
}
