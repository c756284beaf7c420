// Stand-in for Minecraft's BlockState: a block in a given state (here one state per block).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A block in a given state. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** Air draws nothing; every other stand-in block is a model. */
    public net.minecraft.world.level.block.RenderShape getRenderShape() {
        return isAir() ? net.minecraft.world.level.block.RenderShape.INVISIBLE
                : net.minecraft.world.level.block.RenderShape.MODEL;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public net.minecraft.world.level.block.SoundType getSoundType() {
        return net.minecraft.world.level.block.SoundType.of(block);
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.hasTag(tag);
    }

    /** Host side: whether entities collide with it (fluids and air do not). */
    public boolean blocksMotion() {
        return !isAir() && block != Blocks.WATER && block != Blocks.LAVA && block != Blocks.LADDER;
    }

    /** A full cube for blocks that stop movement, else empty. */
    public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return blocksMotion() ? net.minecraft.world.phys.shapes.VoxelShape.BLOCK : net.minecraft.world.phys.shapes.VoxelShape.EMPTY;
    }

    /**
     * Share of the block broken per tick, as vanilla computes it for a bare hand on a block it can
     * harvest: 1 / hardness / 30; 0 for unbreakable blocks, 1 for instant ones.
     */
    public float getDestroyProgress(Player player, Level level, BlockPos pos) {
        float hardness = block.destroyTime();
        if (hardness < 0F) return 0F;
        if (hardness == 0F) return 1F;
        return 1F / hardness / 30F;
    }

    /** A player's use of the block itself. */
    public net.minecraft.world.InteractionResult useWithoutItem(Level level, Player player,
            net.minecraft.world.phys.BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
