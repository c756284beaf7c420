// Stand-in for Minecraft's BlockEntityType: the kinds of block entity, registered in BuiltInRegistries.BLOCK_ENTITY_TYPE.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A kind of block entity; ticking kinds carry a ticker. */
public class BlockEntityType<T extends BlockEntity> {
    /** The ticking vanilla kinds' work: they count their ticks. */
    private static final BlockEntityTicker<BlockEntity> COUNTING = (level, pos, state, be) -> be.tickCount++;

    public static final BlockEntityType<BlockEntity> BEACON = register("beacon", COUNTING);
    public static final BlockEntityType<BlockEntity> CHEST = register("chest", null);
    public static final BlockEntityType<BlockEntity> FURNACE = register("furnace", COUNTING);
    public static final BlockEntityType<BlockEntity> HOPPER = register("hopper", COUNTING);
    public static final BlockEntityType<BlockEntity> MOB_SPAWNER = register("mob_spawner", COUNTING);
    public static final BlockEntityType<BlockEntity> SIGN = register("sign", null);

    @Nullable
    private final BlockEntityTicker<T> ticker;

    public BlockEntityType(@Nullable BlockEntityTicker<T> ticker) {
        this.ticker = ticker;
    }

    private static BlockEntityType<BlockEntity> register(String id, @Nullable BlockEntityTicker<BlockEntity> ticker) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.withDefaultNamespace(id), new BlockEntityType<>(ticker));
    }

    /** A new block entity of this kind at {@code pos} (not yet placed in a level). */
    @SuppressWarnings("unchecked")
    public T create(BlockPos pos, BlockState state) {
        return (T) new BlockEntity(this, pos, state);
    }

    /** What the block does each tick, or null for kinds that do not tick. */
    @Nullable
    public BlockEntityTicker<T> ticker() {
        return ticker;
    }

    @Override
    public String toString() {
        return "BlockEntityType[" + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(this) + "]";
    }
}
