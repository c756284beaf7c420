/*
 * Registers the mod's custom play payloads with Fabric networking and wires each client-to-server
 * payload to its own handle method. It also provides the two ways the server pushes chain state: a
 * full list for one player and a single change for everyone. register must run before any
 * receiver, send or canSend, since a payload type has to be known in its direction first. Both
 * send paths check canSend first, so players whose client cannot take that payload are skipped.
 */
package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.util.ChainManager;
import com.mojang.logging.LogUtils;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * The mod's play channels: registers every payload type in its direction, the server receiver of
 * each client-to-server payload, and sends the chain state to clients.
 */
public final class AdminPanelNet {
    private static final Logger LOGGER = LogUtils.getLogger();

    private AdminPanelNet() {
    }

    /** Common init: both directions must be registered before any receiver, send or canSend. */
    public static void register() {
        // Server-to-client types; each needs its codec registered here before
        // ServerPlayNetworking.send can encode it.
        PayloadTypeRegistry.playS2C().register(S2CChatGuard.TYPE, S2CChatGuard.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CFreezeState.TYPE, S2CFreezeState.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CPanelLayout.TYPE, S2CPanelLayout.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CProfilerOverlay.TYPE, S2CProfilerOverlay.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CChainSync.TYPE, S2CChainSync.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CChainUpdate.TYPE, S2CChainUpdate.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CNameTagSync.TYPE, S2CNameTagSync.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CNameTagUpdate.TYPE, S2CNameTagUpdate.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CDisguiseSync.TYPE, S2CDisguiseSync.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CDisguiseUpdate.TYPE, S2CDisguiseUpdate.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CStaffChatState.TYPE, S2CStaffChatState.STREAM_CODEC);

        // Client-to-server types must be registered before the receivers below that refer to them.
        PayloadTypeRegistry.playC2S().register(C2SBanHammerScroll.TYPE, C2SBanHammerScroll.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SPanelFavourite.TYPE, C2SPanelFavourite.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SPanelNavigate.TYPE, C2SPanelNavigate.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SPanelSearch.TYPE, C2SPanelSearch.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SProfilerOverlayToggle.TYPE, C2SProfilerOverlayToggle.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SStaffKey.TYPE, C2SStaffKey.STREAM_CODEC);

        // Each client-to-server payload acts for the player whose connection it came on.
        ServerPlayNetworking.registerGlobalReceiver(C2SBanHammerScroll.TYPE, (p, ctx) -> p.handle(ctx.player()));
        ServerPlayNetworking.registerGlobalReceiver(C2SPanelFavourite.TYPE, (p, ctx) -> p.handle(ctx.player()));
        ServerPlayNetworking.registerGlobalReceiver(C2SPanelNavigate.TYPE, (p, ctx) -> p.handle(ctx.player()));
        ServerPlayNetworking.registerGlobalReceiver(C2SPanelSearch.TYPE, (p, ctx) -> p.handle(ctx.player()));
        ServerPlayNetworking.registerGlobalReceiver(C2SProfilerOverlayToggle.TYPE, (p, ctx) -> p.handle(ctx.player()));
        ServerPlayNetworking.registerGlobalReceiver(C2SStaffKey.TYPE, (p, ctx) -> p.handle(ctx.player()));
        LOGGER.debug("[AdminPanel] Payload types and receivers registered");
    }

    /** Tells every client that can hear it that a chain was made or broken. */
    public static void broadcastChainUpdate(MinecraftServer server, ChainManager.Chain chain, boolean added) {
        // A made chain carries both ends and its length; a broken one is sent with only its a end.
        S2CChainUpdate update = added ? S2CChainUpdate.made(chain.a(), chain.b(), chain.length())
                : S2CChainUpdate.broken(chain.a());
        // Sent player by player rather than as one broadcast, so each canSend can be checked and a
        // client without the chain channel gets nothing it cannot read.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (ServerPlayNetworking.canSend(player, S2CChainUpdate.TYPE)) ServerPlayNetworking.send(player, update);
        }
    }

    /** Sends one player every live chain (on join). */
    public static void sendChainFullSync(ServerPlayer player) {
        // Returning early leaves such a client without chain state and raises no error.
        if (!ServerPlayNetworking.canSend(player, S2CChainSync.TYPE)) return;
        // A snapshot of every chain at this moment; later changes arrive through
        // broadcastChainUpdate.
        ServerPlayNetworking.send(player, S2CChainSync.of(ChainManager.getInstance().chains()));
    }
}
