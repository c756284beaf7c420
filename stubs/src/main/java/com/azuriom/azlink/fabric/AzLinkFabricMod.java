// Stand-in for AzLink's Fabric mod: the list of online players it sends to the Azuriom website.
package com.azuriom.azlink.fabric;

import com.azuriom.azlink.common.command.CommandSender;

import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps the running server; {@link #getOnlinePlayers} lists its players, sent to the website once a
 * minute (every 1200 ticks) and printed as {@code [azlink] players: A, B}.
 */
public final class AzLinkFabricMod implements ModInitializer {
    private MinecraftServer server;

    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTED.register(s -> server = s);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> server = null);
        ServerTickEvents.END_SERVER_TICK.register(s -> {
            if (s.getTickCount() % 1200 == 0) {
                host.Out.line("[azlink] players: "
                        + getOnlinePlayers().map(CommandSender::getName).collect(Collectors.joining(", ")));
            }
        });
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
