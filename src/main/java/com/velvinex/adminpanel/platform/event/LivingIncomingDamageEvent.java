/*
 * Immutable record of a pending hit: the entity, the damage source and the amount, all fixed at
 * construction. A listener cannot change the amount and can only veto through the inherited cancel
 * flag.
 */
package com.velvinex.adminpanel.platform.event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** A living entity is about to take damage. Cancellable: a veto cancels the damage. */
public final class LivingIncomingDamageEvent extends CancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;
    private final float amount;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        this.entity = entity;
        this.source = source;
        this.amount = amount;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }
}
