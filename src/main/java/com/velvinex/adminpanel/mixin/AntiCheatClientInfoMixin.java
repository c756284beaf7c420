/*
 * Forwards two pieces of client information to AntiCheatHooks as the server receives them: the
 * brand string from a custom payload that decoded to a BrandPayload, and the name of a
 * resource-pack response's action. Both hooks run at the head of the shared common listener, so
 * each first narrows to the in-game listener and its player and returns silently otherwise.
 * Neither hook cancels, so vanilla handling always runs afterwards.
 */
package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.anticheat.AntiCheatHooks;

import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket;
import net.minecraft.network.protocol.common.custom.BrandPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Anti-Cheat brand / resource-pack collector. The client brand arrives as a custom
 * payload decoded into a {@link BrandPayload}; resource-pack responses report the
 * pack status.
 */
@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class AntiCheatClientInfoMixin {

    @Inject(method = "handleCustomPayload", at = @At("HEAD"))
    private void arcadia$onPayload(ServerboundCustomPayloadPacket packet, CallbackInfo ci) {
        // Other custom payloads pass through untouched; only a decoded brand is recorded.
        if (!(packet.payload() instanceof BrandPayload brandPayload)) {
            return;
        }
        // Only capture on the in-game listener.
        if (!((Object) this instanceof ServerGamePacketListenerImpl gameListener)) {
            return;
        }
        ServerPlayer player = gameListener.player;
        // The player comes from the game listener's own field; without one there is nobody to
        // attribute the brand to, so nothing is recorded.
        if (player == null) {
            return;
        }
        AntiCheatHooks.onBrand(player, brandPayload.brand());
    }

    @Inject(method = "handleResourcePackResponse", at = @At("HEAD"))
    private void arcadia$onPackResponse(ServerboundResourcePackPacket packet, CallbackInfo ci) {
        if (!((Object) this instanceof ServerGamePacketListenerImpl gameListener)) {
            return;
        }
        ServerPlayer player = gameListener.player;
        if (player == null) {
            return;
        }
        // The status is passed as the enum constant's name string rather than the enum itself, so
        // AntiCheatHooks receives plain text.
        AntiCheatHooks.onPackStatus(player, packet.action().name());
    }
}
