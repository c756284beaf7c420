package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.client.PanelCloseDeferral;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands a server-sent close to {@link PanelCloseDeferral} first: when it holds the panel open for
 * its grace ticks, vanilla's immediate close is skipped.
 */
@Mixin(ClientPacketListener.class)
public abstract class ContainerCloseDeferralMixin {

    @Inject(method = "handleContainerClose", at = @At("HEAD"), cancellable = true)
    private void arcadia$deferPanelClose(ClientboundContainerClosePacket packet, CallbackInfo ci) {
        if (PanelCloseDeferral.defer(packet.getContainerId())) {
            ci.cancel();
        }
    }
}
