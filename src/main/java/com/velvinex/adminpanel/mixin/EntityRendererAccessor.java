package com.velvinex.adminpanel.mixin;

import net.minecraft.client.renderer.entity.EntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Accessor for the renderer's default shadow radius.
@Mixin(EntityRenderer.class)
public interface EntityRendererAccessor {

    /**
     * This is a getter for the renderer's own field, the default radius, not a per-entity value.
     */
    @Accessor("shadowRadius")
    float arcadia$shadowRadius();
}
