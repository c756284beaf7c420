// Stand-in for Minecraft's dedicated server: levels, player list, ticks and the lifecycle callbacks.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;
import net.minecraft.server.players.PlayerList;

import org.jetbrains.annotations.Nullable;

/** The game server: three dimensions, the player list and the tick loop (run on demand by the host). */
public class MinecraftServer {
    private final Map<Identifier, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;
    private boolean running;

    public MinecraftServer() {
        for (String dim : new String[]{"overworld", "the_nether", "the_end"}) {
            Identifier id = Identifier.withDefaultNamespace(dim);
            levels.put(id, new ServerLevel(this, id));
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Identifier.withDefaultNamespace("overworld"));
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isRunning() {
        return running;
    }

    /** Host side: SERVER_STARTING, then SERVER_STARTED. */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Host side: one server tick. */
    public void tickServer() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : levels.values()) {
            ServerTickEvents.START_LEVEL_TICK.invoker().onStartTick(level);
            level.tick();
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        tickCount++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Host side: SERVER_STOPPING (players still online), everyone leaves, SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) playerList.remove(p);
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /**
     * Host side: a client logs in as {@code name}: the login phase (QUERY_START callbacks, waiting
     * for the work they hand the synchronizer), then the player enters the game. Returns the
     * player, or null when the login was refused.
     */
    @Nullable
    public ServerPlayer login(String name, boolean op) {
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        playerList.setOp(profile, op);
        ServerLoginPacketListenerImpl login = new ServerLoginPacketListenerImpl(profile);
        List<Future<?>> pending = new ArrayList<>();
        ServerLoginNetworking.LoginSynchronizer sync = pending::add;
        ServerLoginConnectionEvents.QUERY_START.invoker().onLoginStart(login, this, PacketSender.NONE, sync);
        for (Future<?> f : pending) {
            try {
                f.get();
            } catch (Exception e) {
                return null;
            }
        }
        ServerPlayer player = new ServerPlayer(this, overworld(), profile);
        playerList.placeNewPlayer(player);
        return player.connection.isClosed() ? null : player;
    }
}
