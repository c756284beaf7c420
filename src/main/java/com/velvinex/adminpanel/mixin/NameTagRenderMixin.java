package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.client.NameTagRenderer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the server's name-tag settings to players' tags: {@link NameTagRenderer} decides whether
 * a tag is drawn and which styled text it shows.
 */
@Mixin(EntityRenderer.class)
public abstract class NameTagRenderMixin {

    @Inject(method = "shouldShowName", at = @At("HEAD"), cancellable = true)
    private void arcadia$hideNameTag(Entity entity, double distanceToCameraSq, CallbackInfoReturnable<Boolean> cir) {
        // Only players' tags are governed; a hidden one is not drawn at all.
        if (entity instanceof Player player && NameTagRenderer.isHidden(player)) cir.setReturnValue(false);
    }

    @Inject(method = "getNameTag", at = @At("HEAD"), cancellable = true)
    private void arcadia$styleNameTag(Entity entity, CallbackInfoReturnable<Component> cir) {
        if (!(entity instanceof Player player)) return;
        Component styled = NameTagRenderer.styledTag(player);
        // Null keeps vanilla's plain name.
        if (styled != null) cir.setReturnValue(styled);
    }
}
