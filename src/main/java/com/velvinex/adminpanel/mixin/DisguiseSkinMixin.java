package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.client.DisguiseRenderer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes a disguised player render with a <em>borrowed</em> skin instead of their own.
 * The skin is resolved by {@link DisguiseRenderer#borrowedSkin}; when it returns a skin,
 * {@code getSkin} returns it instead of the player's own.
 */
@Mixin(AbstractClientPlayer.class)
public abstract class DisguiseSkinMixin {

    @Inject(method = "getSkin", at = @At("HEAD"), cancellable = true)
    private void arcadia$borrowedSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        // Runs on every getSkin call. A null result means no borrowed skin, and vanilla's own
        // lookup proceeds.
        PlayerSkin borrowed = DisguiseRenderer.borrowedSkin((AbstractClientPlayer) (Object) this);
        if (borrowed != null) {
            // Returning from HEAD skips the player's own skin resolution entirely.
            cir.setReturnValue(borrowed);
        }
    }
}
