// Stand-in for the Corpse mod's entry point: registers the corpse:corpse entity kind and leaves one where a player dies.
package de.maxhenkel.corpse;

import de.maxhenkel.corpse.entities.CorpseEntity;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/** The mod's entity kind; a dead player's corpse. */
public final class Main implements ModInitializer {
    public static EntityType<CorpseEntity> CORPSE;

    @Override
    public void onInitialize() {
        CORPSE = Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("corpse", "corpse"),
                new EntityType<>(CorpseEntity.class, CorpseEntity::new));
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof Player player && player.level() instanceof ServerLevel level) {
                level.addFreshEntity(CorpseEntity.createFromPlayer(player));
            }
        });
    }
}
