/*
 * Exposes the non-public item stack and display-context setters of Display.ItemDisplay, so code
 * elsewhere can cast an item display entity to this interface and set what it shows and how.
 */
package com.velvinex.adminpanel.mixin;

import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

// Invokers for the non-public item setters of Display.ItemDisplay.
@Mixin(Display.ItemDisplay.class)
public interface ItemDisplayInvoker {

    @Invoker("setItemStack")
    void arcadia$setItemStack(ItemStack itemStack);

    @Invoker("setItemTransform")
    void arcadia$setItemTransform(ItemDisplayContext itemDisplayContext);
}
