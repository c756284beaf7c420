// Stand-in for Minecraft's PlayerList: who is online, and the operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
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
    private final UserWhiteList whiteList;
    private final ServerOpList ops;
    private boolean usingWhitelist;
    private final UserBanList bans;
    /** Host side: each player as they last left, standing in for the saved player data. */
    private final java.util.Map<UUID, ServerPlayer> saved = new java.util.HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
        this.whiteList = new UserWhiteList(server.getServerDirectory().resolve("whitelist.json"));
        this.ops = new ServerOpList(server.getServerDirectory().resolve("ops.json"));
        this.bans = new UserBanList(server.getServerDirectory().resolve("banned-players.json"));
        try {
            whiteList.load();
            ops.load();
            bans.load();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public UserWhiteList getWhiteList() {
        return whiteList;
    }

    public UserBanList getBans() {
        return bans;
    }

    public ServerOpList getOps() {
        return ops;
    }

    public boolean isUsingWhitelist() {
        return usingWhitelist;
    }

    public void setUsingWhiteList(boolean on) {
        this.usingWhitelist = on;
    }

    /** Whether a profile may join: always without the whitelist, else when listed or an operator. */
    public boolean isWhiteListed(NameAndId user) {
        return !usingWhitelist || whiteList.isWhiteListed(user) || ops.get(user) != null;
    }

    /** Sends the player its operator level; the stand-in prints it. */
    public void sendPlayerPermissionLevel(ServerPlayer player) {
        host.Out.line("[oplevel " + player.getGameProfile().name() + "] " + opLevel(player.getGameProfile()));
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

    private int viewDistance = 10;
    private int simulationDistance = 10;

    public int getViewDistance() {
        return viewDistance;
    }

    public void setViewDistance(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    public int getSimulationDistance() {
        return simulationDistance;
    }

    public void setSimulationDistance(int simulationDistance) {
        this.simulationDistance = simulationDistance;
    }

    public int getPlayerCount() {
        return players.size();
    }

    /** Host side: the operator level of a profile (0 = not an operator). */
    public int opLevel(GameProfile profile) {
        ServerOpListEntry entry = ops.get(new NameAndId(profile));
        return entry == null ? 0 : entry.permissions().level().id();
    }

    /** Host side: makes a profile an operator at level 4, or takes it away. */
    public void setOp(GameProfile profile, boolean op) {
        if (op) ops.add(new ServerOpListEntry(new NameAndId(profile),
                net.minecraft.server.permissions.LevelBasedPermissionSet.OWNER, false));
        else ops.remove(new NameAndId(profile));
    }

    /** Host side: the player enters the game; JOIN callbacks run. */
    public void placeNewPlayer(ServerPlayer player) {
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        server.services().nameToIdCache().add(new NameAndId(player.getGameProfile()));
        server.overworld().addFreshEntity(player);
        // What was saved when the player last left (tags, inventories, position, game mode) comes back.
        ServerPlayer previous = saved.remove(player.getUUID());
        if (previous != null) player.loadSavedData(previous);
        PacketSender sender = PacketSender.of(player);
        // The first player to join plays on the integrated server's own client.
        host.LocalClient.joined(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, sender, server);
    }

    /** Host side: the player leaves; DISCONNECT callbacks run. */
    public void remove(ServerPlayer player) {
        if (!players.remove(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        host.LocalClient.left(player);
        saved.put(player.getUUID(), player);
        player.discard();
    }
}
