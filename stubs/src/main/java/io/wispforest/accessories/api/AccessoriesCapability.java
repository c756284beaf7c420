// Stand-in for Accessories' AccessoriesCapability: each player's accessory slot groups.
package io.wispforest.accessories.api;

import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** A player's slot groups: a necklace slot and two ring slots. */
public final class AccessoriesCapability {
    private static final Map<LivingEntity, AccessoriesCapability> BY_ENTITY = new WeakHashMap<>();

    private final Map<String, AccessoriesContainer> containers = new TreeMap<>();

    private AccessoriesCapability() {
        containers.put("necklace", new AccessoriesContainer(1));
        containers.put("ring", new AccessoriesContainer(2));
    }

    /** The entity's slots; null for an entity without any (only players have them). */
    public static synchronized @Nullable AccessoriesCapability get(LivingEntity entity) {
        return entity instanceof Player ? BY_ENTITY.computeIfAbsent(entity, e -> new AccessoriesCapability()) : null;
    }

    public Map<String, AccessoriesContainer> getContainers() {
        return containers;
    }
}
