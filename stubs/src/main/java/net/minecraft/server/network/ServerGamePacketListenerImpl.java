// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's play connection.
package net.minecraft.server.network;

import host.Out;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The play-phase connection of one player. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private boolean closed;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    /** Kicks the player with {@code reason}. */
    public void disconnect(Component reason) {
        if (closed) return;
        closed = true;
        Out.line("[kick " + player.getGameProfile().name() + "] " + reason.getString());
        server.getPlayerList().remove(player);
    }

    public boolean isClosed() {
        return closed;
    }
}
