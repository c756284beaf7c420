// Stand-in for Minecraft's BuiltInRegistries: the game's registries the mod reads.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Built-in registries. */
public final class BuiltInRegistries {
    /** Items; an unknown id answers air. */
    public static final Registry<Item> ITEM = new MappedRegistry<>(Identifier.withDefaultNamespace("air"));
    /** Entity kinds; an unknown id answers the pig, as the game's defaulted registry does. */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Identifier.withDefaultNamespace("pig"));
    /** Blocks; an unknown id answers air. */
    public static final Registry<net.minecraft.world.level.block.Block> BLOCK = new MappedRegistry<>(Identifier.withDefaultNamespace("air"));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(null);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = new MappedRegistry<>(null);
    /** Item data component kinds (other mods register theirs, e.g. sophisticatedcore:storage_uuid). */
    public static final Registry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>(null);

    static {
        // As the game's bootstrap does: the vanilla kinds are registered before anyone reads the registries.
        try {
            Class.forName(EntityType.class.getName(), true, BuiltInRegistries.class.getClassLoader());
            Class.forName(BlockEntityType.class.getName(), true, BuiltInRegistries.class.getClassLoader());
            Class.forName(net.minecraft.world.level.block.Blocks.class.getName(), true, BuiltInRegistries.class.getClassLoader());
            Class.forName(net.minecraft.world.item.Items.class.getName(), true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private BuiltInRegistries() {
    }
}
