/*
 * Stops container screens from drawing slots that an InventoryPanelScreen reports as hidden, by
 * hooking the start of slot rendering on every AbstractContainerScreen.
 */
package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.client.screen.InventoryPanelScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class InventoryPanelSlotMixin {

	@Inject(method = "renderSlot", at = @At("HEAD"), cancellable = true)
	private void arcadiaadminpanel$skipHiddenSlot(GuiGraphics graphics, Slot slot, CallbackInfo ci) {
		// The hook runs for all container screens, so the cast through Object limits it to
		// InventoryPanelScreen; other screens draw slots as usual.
		if ((Object) this instanceof InventoryPanelScreen screen && screen.hidesSlot(slot)) {
			// Cancelling at HEAD skips the slot draw for this call only; hidesSlot is asked again
			// on every render.
			ci.cancel();
		}
	}
}
