package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.util.TickProfiler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Times entity ticking for the staff profiler. Injects HEAD/RETURN around
 * ServerLevel.tickNonPassenger so each tick is measured and handed to
 * endEntity.
 */
@Mixin(ServerLevel.class)
public abstract class ProfilerEntityMixin {
    /**
     * Only non-passenger ticks are timed here; passengers ticked from inside this call fall within
     * the same measurement.
     */
    @Inject(method = "tickNonPassenger", at = @At("HEAD"))
    private void arcadiaadminpanel$begin(Entity entity, CallbackInfo ci) {
        if (TickProfiler.measuring) {
            TickProfiler.begin();
        }
    }

    /**
     * Like the block-entity hook, an exception in tickNonPassenger skips this end call.
     */
    @Inject(method = "tickNonPassenger", at = @At("RETURN"))
    private void arcadiaadminpanel$end(Entity entity, CallbackInfo ci) {
        if (TickProfiler.measuring) {
            TickProfiler.endEntity(entity);
        }
    }
}
