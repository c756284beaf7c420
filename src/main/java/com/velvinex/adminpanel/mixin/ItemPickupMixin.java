package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.platform.PanelEventBus;
import com.velvinex.adminpanel.platform.event.ItemEntityPickupEvent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires {@link ItemEntityPickupEvent.Pre} from
 * {@link ItemEntity#playerTouch(Player)} so listeners can cancel a pickup.
 * If the event's {@code canPickup()} is {@link TriState#FALSE}, the method
 * returns before vanilla handles the pickup.
 *
 * Only fires for {@code ServerPlayer} pickups.
 */
@Mixin(ItemEntity.class)
public abstract class ItemPickupMixin {

    @Inject(
        method = "playerTouch",
        at = @At("HEAD"),
        cancellable = true
    )
    private void arcadiaadminpanel$pickupEvent(Player player, CallbackInfo ci) {
        // Pickups by anything that is not a ServerPlayer skip the event and run vanilla as is.
        if (!(player instanceof ServerPlayer)) return;
        // Without a listener, no event is allocated on every touch.
        if (!PanelEventBus.BUS.has(ItemEntityPickupEvent.Pre.class)) return;
        ItemEntityPickupEvent.Pre event = PanelEventBus.BUS.post(
                new ItemEntityPickupEvent.Pre(player, (ItemEntity) (Object) this));
        // Only an explicit FALSE cancels. DEFAULT and TRUE both let vanilla run its normal pickup
        // checks.
        if (event.canPickup() == TriState.FALSE) {
            ci.cancel();
        }
    }
}
