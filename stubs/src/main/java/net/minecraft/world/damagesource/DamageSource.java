// Stand-in for Minecraft's DamageSource: what dealt damage, and who.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** The cause of damage. */
public record DamageSource(String type, @Nullable Entity attacker) {

    @Nullable
    public Entity getEntity() {
        return attacker;
    }
}
