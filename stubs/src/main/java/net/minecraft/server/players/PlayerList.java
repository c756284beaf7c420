// Stand-in for Minecraft's PlayerList: who is online, and the operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jetbrains.annotations.Nullable;

/** Online players and operator levels. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    /** Host side: the operator level of a profile (0 = not an operator). */
    public int opLevel(GameProfile profile) {
        return ops.getOrDefault(profile.id(), 0);
    }

    /** Host side: makes a profile an operator at level 4, or takes it away. */
    public void setOp(GameProfile profile, boolean op) {
        if (op) ops.put(profile.id(), 4);
        else ops.remove(profile.id());
    }

    /** Host side: the player enters the game; JOIN callbacks run. */
    public void placeNewPlayer(ServerPlayer player) {
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        server.overworld().addFreshEntity(player);
        PacketSender sender = PacketSender.of(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, sender, server);
    }

    /** Host side: the player leaves; DISCONNECT callbacks run. */
    public void remove(ServerPlayer player) {
        if (!players.remove(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        player.discard();
    }
}
