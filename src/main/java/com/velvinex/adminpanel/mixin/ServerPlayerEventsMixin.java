package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.platform.PanelEventBus;
import com.velvinex.adminpanel.platform.event.EntityTeleportEvent;
import com.velvinex.adminpanel.platform.event.ItemTossEvent;
import com.velvinex.adminpanel.platform.event.PlayerContainerEvent;
import com.velvinex.adminpanel.platform.event.PlayerEvent;

import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Relative;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Events on {@link ServerPlayer}:
 *
 * <ul>
 *   <li>{@link PlayerContainerEvent.Open} from {@code openMenu}: posted when the
 *       returned {@link OptionalInt} is present, with the new
 *       {@code containerMenu}.</li>
 *   <li>{@link ItemTossEvent} from {@code drop(boolean)}: when a listener denies it,
 *       the drop is cancelled and the menu is resynced to the client.</li>
 *   <li>{@link EntityTeleportEvent} (cancellable) from both {@code teleportTo}
 *       overloads.</li>
 *   <li>{@link PlayerEvent.TabListNameFormat}: lets a listener rewrite the
 *       player's name in the tab list.</li>
 * </ul>
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerEventsMixin {

    /**
     * At RETURN, containerMenu already refers to the newly opened menu.
     */
    @Inject(method = "openMenu", at = @At("RETURN"))
    private void arcadiaadminpanel$containerOpen(MenuProvider containerProvider,
            CallbackInfoReturnable<OptionalInt> cir) {
        OptionalInt result = cir.getReturnValue();
        // An empty result means no menu was opened, so no event is posted.
        if (!result.isPresent()) return;
        ServerPlayer self = (ServerPlayer) (Object) this;
        // Posted with no listener check. Listeners are notified only and cannot prevent the open.
        PanelEventBus.BUS.post(new PlayerContainerEvent.Open(self, self.containerMenu));
    }

    @Inject(method = "drop(Z)V", at = @At("HEAD"), cancellable = true)
    private void arcadiaadminpanel$dropKey(boolean forceAll, CallbackInfo ci) {
        // Without a listener, the drop goes straight to vanilla.
        if (!PanelEventBus.BUS.has(ItemTossEvent.class)) return;
        ServerPlayer self = (ServerPlayer) (Object) this;
        // An empty selected slot has nothing to toss, so no event is posted.
        if (self.getInventory().getSelectedItem().isEmpty()) return;
        ItemTossEvent event = new ItemTossEvent(self);
        if (PanelEventBus.BUS.allowed(event)) return;

        // Resync the whole menu so the client's held slot matches the server after the veto.
        self.containerMenu.sendAllDataToRemote();
        // Cancelling at HEAD keeps the stack in the inventory. The resync above corrects the
        // client's predicted removal.
        ci.cancel();
    }

    /**
     * The full descriptor pins the level-changing overload. Its boolean result is what callers see
     * on denial.
     */
    @Inject(method = "teleportTo(Lnet/minecraft/server/level/ServerLevel;DDDLjava/util/Set;FFZ)Z",
            at = @At("HEAD"), cancellable = true)
    private void arcadiaadminpanel$teleportEvent(ServerLevel level, double x, double y, double z,
            Set<Relative> relatives, float yRot, float xRot,
            boolean resetCamera, CallbackInfoReturnable<Boolean> cir) {
        // A denied teleport returns false (did not move).
        if (!PanelEventBus.BUS.allowed(new EntityTeleportEvent((ServerPlayer) (Object) this, x, y, z))) {
            cir.setReturnValue(false);
        }
    }

    /**
     * This overload returns void, so a denial simply skips the move. Both overloads pass only x, y
     * and z to the event, without level or rotation.
     */
    @Inject(method = "teleportTo(DDD)V", at = @At("HEAD"), cancellable = true)
    private void arcadiaadminpanel$teleportEvent(double x, double y, double z, CallbackInfo ci) {
        if (!PanelEventBus.BUS.allowed(new EntityTeleportEvent((ServerPlayer) (Object) this, x, y, z))) {
            ci.cancel();
        }
    }

    @Inject(method = "getTabListDisplayName", at = @At("RETURN"), cancellable = true)
    private void arcadiaadminpanel$tabListName(CallbackInfoReturnable<Component> cir) {
        // Fast path: no listener = no event dispatch.
        if (!PanelEventBus.BUS.has(PlayerEvent.TabListNameFormat.class)) return;
        PlayerEvent.TabListNameFormat event = PanelEventBus.BUS.post(
                new PlayerEvent.TabListNameFormat((ServerPlayer) (Object) this, cir.getReturnValue()));
        // Replaced only when the listener set a different object. An unchanged reference keeps
        // vanilla's value.
        if (event.getDisplayName() != cir.getReturnValue()) {
            cir.setReturnValue(event.getDisplayName());
        }
    }
}
