package com.velvinex.adminpanel.mixin;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link EntityRenderer}'s {@code getShadowRadius} for callers outside the
 * renderer hierarchy.
 */
@Mixin(EntityRenderer.class)
public interface EntityRendererInvoker {
    /**
     * Mixin generates this method's body. The string must name EntityRenderer's method exactly.
     */
    @Invoker("getShadowRadius")
    float arcadia$getShadowRadius(Entity entity);
}
