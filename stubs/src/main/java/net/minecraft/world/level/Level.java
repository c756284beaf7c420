// Stand-in for Minecraft's Level: a world; the server side is ServerLevel.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/** A world. */
public abstract class Level implements BlockGetter {

    /** Ticking block entities of this level's chunks, ticked after the entities. */
    private final java.util.List<net.minecraft.world.level.block.entity.TickingBlockEntity> blockEntityTickers = new java.util.ArrayList<>();

    /** The dimension this level is. */
    public abstract net.minecraft.resources.ResourceKey<Level> dimension();

    public void addBlockEntityTicker(net.minecraft.world.level.block.entity.TickingBlockEntity ticker) {
        blockEntityTickers.add(ticker);
    }

    /** One tick of every block entity still in place; removed ones leave the list. */
    protected void tickBlockEntities() {
        blockEntityTickers.removeIf(net.minecraft.world.level.block.entity.TickingBlockEntity::isRemoved);
        for (net.minecraft.world.level.block.entity.TickingBlockEntity ticker : new java.util.ArrayList<>(blockEntityTickers)) {
            if (!ticker.isRemoved()) ticker.tick();
        }
    }

    /** Plays a sound at the centre of a block to the players near it except {@code except}. */
    public void playSound(@Nullable net.minecraft.world.entity.player.Player except, BlockPos pos,
            net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** Plays a sound at x/y/z to the players near it except {@code except}; a client level plays nothing here. */
    public void playSound(@Nullable net.minecraft.world.entity.player.Player except, double x, double y, double z,
            net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public boolean isClientSide() {
        return false;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    /** Placed blocks by position; every other position is air. */
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Ticks this level has run. */
    protected long gameTime;

    public long getGameTime() {
        return gameTime;
    }

    /** Inside the world border's reach (30 000 000 blocks) and the spawnable height (±20 000 000). */
    public static boolean isInSpawnableBounds(BlockPos pos) {
        return pos.getX() >= -30_000_000 && pos.getX() < 30_000_000 && pos.getZ() >= -30_000_000
                && pos.getZ() < 30_000_000 && pos.getY() >= -20_000_000 && pos.getY() < 20_000_000;
    }

    /** One above the highest block that is not air at x/z in the build height (-64..319); -64 when none. */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        for (int y = 319; y >= -64; y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        return -64;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets the block at {@code pos} (air removes it); true when it changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        BlockState old = state.isAir() ? blocks.remove(key) : blocks.put(key, state);
        return old != state && !(old == null && state.isAir());
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Whether {@code box} overlaps no block that stops movement. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()
                            && box.intersects(x, y, z, x + 1, y + 1, z + 1)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
