// Stand-in for Minecraft's DefaultAttributes: the vanilla default attributes of the living kinds the host registers.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Default attribute suppliers by entity kind (vanilla max health and armor). */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(EntityType.ARMOR_STAND, 20, 0);
        put(EntityType.CHICKEN, 4, 0);
        put(EntityType.COW, 10, 0);
        put(EntityType.CREEPER, 20, 0);
        put(EntityType.PIG, 10, 0);
        put(EntityType.SHEEP, 8, 0);
        put(EntityType.SKELETON, 20, 0);
        put(EntityType.VILLAGER, 20, 0);
        put(EntityType.ZOMBIE, 20, 2);
        put(EntityType.PLAYER, 20, 0);
    }

    private DefaultAttributes() {
    }

    /**
     * Suppliers here hold only max health and armor, so asking one for movement speed throws;
     * vanilla suppliers carry movement speed and the other living attributes too.
     */
    private static void put(EntityType<?> type, double maxHealth, double armor) {
        Map<Holder<Attribute>, Double> values = new HashMap<>();
        values.put(Attributes.MAX_HEALTH, maxHealth);
        values.put(Attributes.ARMOR, armor);
        SUPPLIERS.put(type, new AttributeSupplier(values));
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("No default attributes for " + type);
        return supplier;
    }
}
