// Stand-in for the Corpse mod's entry point: registers the corpse:corpse entity kind.
package de.maxhenkel.corpse;

import de.maxhenkel.corpse.entities.CorpseEntity;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/** The mod's entity kind. */
public final class Main implements ModInitializer {
    public static EntityType<CorpseEntity> CORPSE;

    @Override
    public void onInitialize() {
        CORPSE = Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("corpse", "corpse"),
                new EntityType<>(CorpseEntity.class, CorpseEntity::new));
    }
}
