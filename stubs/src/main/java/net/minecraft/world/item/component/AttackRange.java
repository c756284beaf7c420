// Stand-in for Minecraft's AttackRange: the reach of an attack with an item, in survival and creative.
package net.minecraft.world.item.component;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** How far an attack with an item reaches. */
public record AttackRange(float minRange, float maxRange, float minCreativeRange, float maxCreativeRange) {

    /** A bare hand or an item without its own range. */
    public static final AttackRange DEFAULT = new AttackRange(0F, 3F, 0F, 5F);

    public float effectiveMaxRange(LivingEntity entity) {
        return entity instanceof Player p && p.getAbilities().instabuild ? maxCreativeRange : maxRange;
    }
}
