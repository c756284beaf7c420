package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.util.TickProfiler;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Times block-entity ticking for the staff profiler. Targets the
 * BoundTickingBlockEntity inner class by name and reads the ticked block
 * entity from its {@code blockEntity} field.
 */
@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity")
public abstract class ProfilerBlockEntityMixin {
    /**
     * Shadows the bound block entity so the end hook can attribute the measured time to it.
     */
    @Shadow @Final
    private BlockEntity blockEntity;

    /**
     * Begin and end are each gated on measuring separately; if measuring flips between them,
     * endBlockEntity may run without a matching begin, or a begin may have no end.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void arcadiaadminpanel$begin(CallbackInfo ci) {
        if (TickProfiler.measuring) {
            TickProfiler.begin();
        }
    }

    /**
     * RETURN does not fire if tick throws, so an exceptional tick leaves a begin without an end.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void arcadiaadminpanel$end(CallbackInfo ci) {
        if (TickProfiler.measuring) {
            TickProfiler.endBlockEntity(blockEntity);
        }
    }
}
