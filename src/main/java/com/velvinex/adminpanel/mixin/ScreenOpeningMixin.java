package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.client.AdminPanelClient;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Lets {@link AdminPanelClient#replaceScreen} swap the screen passed to
 * {@code setScreen} before it is applied.
 */
@Mixin(Gui.class)
public abstract class ScreenOpeningMixin {

    /**
     * argsOnly at HEAD replaces the argument before setScreen reads it. Whatever replaceScreen
     * returns, including null, is what setScreen uses.
     */
    @ModifyVariable(method = "setScreen", at = @At("HEAD"), argsOnly = true)
    private Screen arcadiaadminpanel$replacePanelScreen(Screen screen) {
        return AdminPanelClient.replaceScreen(screen);
    }
}
