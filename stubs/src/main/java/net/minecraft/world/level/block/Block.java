// Stand-in for Minecraft's Block: a block kind with its hardness, friction and tags; placing and using it.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

/** A block kind. */
public class Block implements net.minecraft.world.level.ItemLike {
    private final String id;
    private final float destroyTime;
    private final float friction;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    /** {@code destroyTime} as vanilla's hardness: -1 unbreakable, 0 instant. */
    public Block(String id, float destroyTime, float friction, Set<TagKey<Block>> tags) {
        this.id = id;
        this.destroyTime = destroyTime;
        this.friction = friction;
        this.tags = tags;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float getFriction() {
        return friction;
    }

    /** Host side: hardness. */
    public float destroyTime() {
        return destroyTime;
    }

    /** Host side: whether the block carries the tag. */
    public boolean hasTag(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    /** The item registered under this block's id, or air when the block has none. */
    @Override
    public net.minecraft.world.item.Item asItem() {
        // Items is loaded first: it registers the block items.
        net.minecraft.world.item.Item air = net.minecraft.world.item.Items.AIR;
        net.minecraft.resources.Identifier key = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this);
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(key).orElse(air);
    }

    /** Holder of this registered block, carrying its tags. */
    public net.minecraft.core.Holder.Reference<Block> builtInRegistryHolder() {
        return new net.minecraft.core.Holder.Reference<>(this, tags);
    }

    /** After a player placed it; nothing by default. */
    public void setPlacedBy(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, BlockState state,
            @org.jetbrains.annotations.Nullable net.minecraft.world.entity.LivingEntity placer,
            net.minecraft.world.item.ItemStack stack) {
    }

    /** A player's use of the block itself (before the held item); nothing by default. */
    public net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.phys.BlockHitResult hit) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public String getDescriptionId() {
        return "block.minecraft." + id;
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + id + "}";
    }
}
