// Stand-in for Minecraft's MobEffectInstance: an effect with duration and level on an entity.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** One running effect. */
public record MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
}
