// Stand-in for Minecraft's EntityTypes: entity kinds the mod makes that EntityType's own list lacks.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Entity kind constants, registered in BuiltInRegistries.ENTITY_TYPE. */
public final class EntityTypes {
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            Identifier.withDefaultNamespace("item_display"), new EntityType<>(Display.ItemDisplay.class, Display.ItemDisplay::new));

    public static final EntityType<net.minecraft.server.level.ServerPlayer> PLAYER = EntityType.PLAYER;

    private EntityTypes() {
    }
}
