package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.client.BanHammerScroll;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes Ban-Hammer scrolling from the raw mouse-wheel event. When
 * {@link BanHammerScroll} claims the scroll, vanilla's own scroll handling is cancelled.
 */
@Mixin(MouseHandler.class)
public abstract class BanHammerScrollMixin {

    /**
     * Only the vertical offset is offered. If BanHammerScroll claims it, cancelling at HEAD means
     * vanilla never handles this scroll. Horizontal scroll always passes through.
     */
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void arcadia$onScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (BanHammerScroll.onScroll(yOffset)) {
            ci.cancel();
        }
    }
}
