// Stand-in for Minecraft's BlockTags: the block tags the mod reads; Blocks says which blocks carry them.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Vanilla block tags. */
public final class BlockTags {
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> LOGS = create("logs");
    public static final TagKey<Block> IMPERMEABLE = create("impermeable");

    private BlockTags() {
    }

    private static TagKey<Block> create(String path) {
        return new TagKey<>(Identifier.withDefaultNamespace(path));
    }
}
