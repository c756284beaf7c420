// Stand-in for Minecraft's LevelChunk: a loaded chunk's block entities, whose ticking kinds join the level's tick list.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

import org.jetbrains.annotations.Nullable;

/** A chunk of a level. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Places a block entity, replacing (and removing) the one there; a ticking kind is added to the level's tick list. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(level);
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        addTicker(blockEntity);
    }

    private <T extends BlockEntity> void addTicker(T blockEntity) {
        @SuppressWarnings("unchecked")
        BlockEntityTicker<T> ticker = (BlockEntityTicker<T>) blockEntity.getType().ticker();
        if (ticker != null) level.addBlockEntityTicker(new BoundTickingBlockEntity<>(blockEntity, ticker));
    }

    /** A ticking block entity bound to its ticker. */
    class BoundTickingBlockEntity<T extends BlockEntity> implements TickingBlockEntity {
        private final T blockEntity;
        private final BlockEntityTicker<T> ticker;

        BoundTickingBlockEntity(T blockEntity, BlockEntityTicker<T> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        @Override
        public void tick() {
            if (!blockEntity.isRemoved() && blockEntity.getLevel() != null) {
                ticker.tick(level, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
            }
        }

        @Override
        public boolean isRemoved() {
            return blockEntity.isRemoved();
        }
    }
}
