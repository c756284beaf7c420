package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.util.VanishManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides a vanished player's body and name tag: the server does not send them to a viewer who may
 * not see the vanished ({@link VanishManager#canSee}), so that viewer's client never draws them.
 */
@Mixin(Entity.class)
public abstract class VanishVisibilityMixin {

    @Inject(method = "broadcastToPlayer", at = @At("HEAD"), cancellable = true)
    private void arcadia$hideVanished(ServerPlayer viewer, CallbackInfoReturnable<Boolean> cir) {
        // Only players vanish; viewers allowed to vanish still get them.
        if ((Object) this instanceof ServerPlayer self && VanishManager.isVanished(self) && !VanishManager.canSee(viewer)) {
            cir.setReturnValue(false);
        }
    }
}
