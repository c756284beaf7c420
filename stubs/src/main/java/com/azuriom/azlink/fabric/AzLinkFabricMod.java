// Stand-in for AzLink's Fabric mod: the list of online players it sends to the Azuriom website.
package com.azuriom.azlink.fabric;

import com.azuriom.azlink.common.command.CommandSender;

import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Keeps the running server; {@link #getOnlinePlayers} lists its players. */
public final class AzLinkFabricMod implements ModInitializer {
    private static AzLinkFabricMod instance;
    private MinecraftServer server;

    @Override
    public void onInitialize() {
        instance = this;
        ServerLifecycleEvents.SERVER_STARTED.register(s -> server = s);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> server = null);
    }

    /** Host side: the mod's instance (as AzLink's platform object). */
    public static AzLinkFabricMod get() {
        return instance;
    }

    public Stream<CommandSender> getOnlinePlayers() {
        return server == null ? Stream.empty() : server.getPlayerList().getPlayers().stream().map(FabricPlayer::new);
    }

    /** An online player. */
    public record FabricPlayer(ServerPlayer player) implements CommandSender {
        public String getName() {
            return player.getName().getString();
        }

        public UUID getUuid() {
            return player.getUUID();
        }
    }
}
