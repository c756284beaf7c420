/*
 * Lets panel listeners veto a server-side block placement by a BlockItem. At the head of place, an
 * EntityPlaceEvent carrying the level, the clicked position and the placing player goes to the
 * panel event bus. A denial makes place return FAIL, so the vanilla placement code never runs.
 */
package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.platform.PanelEventBus;
import com.velvinex.adminpanel.platform.event.BlockEvent;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Injects {@link BlockEvent.EntityPlaceEvent} into vanilla's
 * {@link BlockItem#place}: when a listener is registered and denies the
 * placement, the call returns {@link InteractionResult#FAIL} before the
 * block is placed.
 */
@Mixin(BlockItem.class)
public abstract class BlockPlaceMixin {

    @Inject(
        method = "place",
        at = @At("HEAD"),
        cancellable = true
    )
    private void arcadiaadminpanel$placeEvent(BlockPlaceContext context,
            CallbackInfoReturnable<InteractionResult> cir) {
        // Client-side placement is left alone; the veto is decided only on the server.
        if (context.getLevel().isClientSide()) return;
        // Skips building the event when nobody listens for placements.
        if (!PanelEventBus.BUS.has(BlockEvent.EntityPlaceEvent.class)) return;
        if (!PanelEventBus.BUS.allowed(new BlockEvent.EntityPlaceEvent(
                context.getLevel(),
                context.getClickedPos(),
                context.getPlayer()))) {
            cir.setReturnValue(InteractionResult.FAIL);
        }
    }
}
