package com.velvinex.adminpanel.platform.event;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A living entity's target is about to change. Cancellable.
 */
public final class LivingChangeTargetEvent extends CancellableEvent {
    private final LivingEntity entity;
    /**
     * Null means the target is being cleared, so listeners must check before using it.
     */
    @Nullable
    private final LivingEntity newTarget;

    /** @param newTarget may be null (target cleared) */
    public LivingChangeTargetEvent(LivingEntity entity, @Nullable LivingEntity newTarget) {
        // Both values are fixed; cancelling is the only influence a listener has.
        this.entity = entity;
        this.newTarget = newTarget;
    }

    /** The mob. */
    public LivingEntity getEntity() {
        return entity;
    }

    /** The target about to be set (may be null). */
    @Nullable
    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }
}
