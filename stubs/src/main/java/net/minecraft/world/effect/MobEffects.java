// Stand-in for Minecraft's MobEffects: the vanilla effects the mod names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** Vanilla effect constants. */
public final class MobEffects {
    /**
     * Direct holders outside any registry here, unlike Minecraft's registered references.
     */
    public static final Holder<MobEffect> SPEED = Holder.direct(new MobEffect("speed"));
    public static final Holder<MobEffect> LEVITATION = Holder.direct(new MobEffect("levitation"));
    public static final Holder<MobEffect> SLOW_FALLING = Holder.direct(new MobEffect("slow_falling"));
    public static final Holder<MobEffect> DOLPHINS_GRACE = Holder.direct(new MobEffect("dolphins_grace"));
    public static final Holder<MobEffect> RESISTANCE = Holder.direct(new MobEffect("resistance"));

    private MobEffects() {
    }
}
