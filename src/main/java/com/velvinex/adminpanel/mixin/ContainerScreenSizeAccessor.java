package com.velvinex.adminpanel.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the {@code imageWidth} / {@code imageHeight} fields of
 * {@link AbstractContainerScreen} for writing.
 */
@Mixin(AbstractContainerScreen.class)
public interface ContainerScreenSizeAccessor {

    @Mutable
    @Accessor("imageWidth")
    void arcadia$setImageWidth(int width);

    @Mutable
    @Accessor("imageHeight")
    void arcadia$setImageHeight(int height);
}
