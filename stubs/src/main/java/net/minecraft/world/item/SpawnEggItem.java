// Stand-in for Minecraft's SpawnEggItem: an egg item bound to the entity kind it spawns.
package net.minecraft.world.item;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

/** A spawn egg. */
public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new ConcurrentHashMap<>();

    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type) {
        this.type = type;
        BY_ID.put(type, this);
    }

    public EntityType<?> getType() {
        return type;
    }

    /** The egg of {@code type}, if it has one. */
    public static Optional<Holder<Item>> byId(EntityType<?> type) {
        SpawnEggItem egg = BY_ID.get(type);
        return egg == null ? Optional.empty() : Optional.of(egg.builtInRegistryHolder());
    }
}
