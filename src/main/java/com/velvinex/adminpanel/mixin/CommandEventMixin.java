/*
 * Offers each command about to be performed to the panel event bus as a CommandEvent built from
 * its parse results, and cancels the call when a listener denies it.
 */
package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.platform.PanelEventBus;
import com.velvinex.adminpanel.platform.event.CommandEvent;
import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Posts a {@link CommandEvent} at the start of {@link Commands#performCommand};
 * the command is cancelled when a listener denies it.
 */
@Mixin(Commands.class)
public abstract class CommandEventMixin {

    @Inject(
        method = "performCommand",
        at = @At("HEAD"),
        cancellable = true
    )
    private void arcadiaadminpanel$commandEvent(ParseResults<CommandSourceStack> parse, String command,
            CallbackInfo ci) {
        // No has() check guards this call, so an event is built for every command; the raw command
        // string is not passed to the event.
        if (!PanelEventBus.BUS.allowed(new CommandEvent(parse))) {
            ci.cancel();
        }
    }
}
