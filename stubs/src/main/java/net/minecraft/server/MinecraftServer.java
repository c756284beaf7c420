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
public class MinecraftServer implements java.util.concurrent.Executor {
    /** The profile service named by the setting host.profileService, and whether logins are authenticated (host.onlineMode). */
    private final Services services = new Services(
            new net.minecraft.server.players.ProfileResolver(System.getProperty("host.profileService")),
            new net.minecraft.server.players.UserNameToIdResolver());

    public Services services() {
        return services;
    }

    /** Online mode: players are checked with the session service. The host's logins are offline unless set. */
    public boolean usesAuthentication() {
        return Boolean.getBoolean("host.onlineMode");
    }

    private final Map<Identifier, ServerLevel> levels = new LinkedHashMap<>();
    private final java.nio.file.Path serverDirectory;
    private final PlayerList playerList;
    private final java.util.concurrent.ConcurrentLinkedQueue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private int tickCount;
    private boolean running;
    private net.minecraft.commands.Commands commands;

    public MinecraftServer() {
        this(host.Loader.get().getGameDir());
    }

    /** Host side: a server whose whitelist.json and ops.json live in {@code serverDirectory}. */
    public MinecraftServer(java.nio.file.Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        this.playerList = new PlayerList(this);
        for (String dim : new String[]{"overworld", "the_nether", "the_end"}) {
            Identifier id = Identifier.withDefaultNamespace(dim);
            levels.put(id, new ServerLevel(this, id));
        }
    }

    public java.nio.file.Path getServerDirectory() {
        return serverDirectory;
    }

    /** Runs {@code task} on the server thread: queued for the next tick. */
    public <V> java.util.concurrent.CompletableFuture<V> submit(java.util.function.Supplier<V> task) {
        java.util.concurrent.CompletableFuture<V> future = new java.util.concurrent.CompletableFuture<>();
        tasks.add(() -> {
            try {
                future.complete(task.get());
            } catch (RuntimeException e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /** Runs {@code task} on the server thread: queued for the next tick. */
    public java.util.concurrent.CompletableFuture<Void> submit(Runnable task) {
        return submit(() -> {
            task.run();
            return null;
        });
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    private final net.minecraft.world.level.storage.WorldData worldData = new net.minecraft.world.level.storage.WorldData();

    public net.minecraft.world.level.storage.WorldData getWorldData() {
        return worldData;
    }

    /** server.properties' max-players, at its default. */
    public int getMaxPlayers() {
        return 20;
    }

    /** server.properties' enforce-whitelist (kick players the whitelist drops), at its default. */
    public boolean isEnforceWhitelist() {
        return false;
    }

    public void setUsingWhitelist(boolean on) {
        playerList.setUsingWhiteList(on);
    }

    /** Kicks every online player the whitelist no longer admits. */
    public void kickUnlistedPlayers() {
        if (!playerList.isUsingWhitelist()) return;
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) {
            if (!playerList.isWhiteListed(new net.minecraft.server.players.NameAndId(p.getGameProfile()))) {
                p.connection.disconnect(net.minecraft.network.chat.Component.literal("You are not white-listed on this server!"));
            }
        }
    }

    /** The command tree, built when the server starts (null before). */
    public net.minecraft.commands.Commands getCommands() {
        return commands;
    }

    /** The server console as a command source: operator level 4, named "Server". */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this, null, "Server",
                net.minecraft.server.permissions.LevelBasedPermissionSet.OWNER, net.minecraft.commands.CommandResultCallback.EMPTY);
    }

    /** The server's registries (the built-in ones in the stand-in). */
    public net.minecraft.core.RegistryAccess.Frozen registryAccess() {
        return net.minecraft.core.RegistryAccess.EMPTY;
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
        // As in the game, the command tree (with the mods' Fabric registrations) is built before SERVER_STARTING.
        commands = new net.minecraft.commands.Commands(net.minecraft.commands.Commands.CommandSelection.INTEGRATED,
                new net.minecraft.commands.CommandBuildContext() { });
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Host side: one server tick. */
    public void tickServer() {
        long tickStart = System.nanoTime();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (ServerLevel level : levels.values()) {
            ServerTickEvents.START_LEVEL_TICK.invoker().onStartTick(level);
            level.tick();
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        tickCount++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        // As the game does: the last 100 tick durations, and their running mean.
        long spent = System.nanoTime() - tickStart;
        tickTimesNanos[tickCount % tickTimesNanos.length] = spent;
        aggregatedTickTimesNanos += spent;
        if (tickCount % tickTimesNanos.length == 0) {
            averageTickTimeNanos = aggregatedTickTimesNanos / tickTimesNanos.length;
            aggregatedTickTimesNanos = 0;
        } else if (tickCount < tickTimesNanos.length) {
            averageTickTimeNanos = aggregatedTickTimesNanos / tickCount;
        }
    }

    private final long[] tickTimesNanos = new long[100];
    private long aggregatedTickTimesNanos;
    private long averageTickTimeNanos;

    /** Durations of the last 100 ticks, indexed by tick count modulo 100. */
    public long[] getTickTimesNanos() {
        return tickTimesNanos;
    }

    /** Mean duration of the last full window of 100 ticks (of the ticks so far before the first). */
    public long getAverageTickTimeNanos() {
        return averageTickTimeNanos;
    }

    /** The level with this dimension key, or null. */
    @Nullable
    public ServerLevel getLevel(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key) {
        return levels.get(key.identifier());
    }

    /** A folder or file of the world save ({@code world/} under the server folder). */
    public java.nio.file.Path getWorldPath(net.minecraft.world.level.storage.LevelResource resource) {
        return serverDirectory.resolve("world").resolve(resource.id()).normalize();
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
        // Without "op" the level stays what ops.json says.
        if (op) playerList.setOp(profile, true);
        if (!playerList.isWhiteListed(new net.minecraft.server.players.NameAndId(profile))) {
            host.Out.line("[kick " + name + "] You are not white-listed on this server!");
            return null;
        }
        net.minecraft.server.players.UserBanListEntry ban =
                playerList.getBans().get(new net.minecraft.server.players.NameAndId(profile));
        if (ban != null) {
            host.Out.line("[kick " + name + "] You are banned from this server. Reason: " + ban.getReason()
                    + (ban.getExpires() == null ? "" : " (until " + ban.getExpires() + ")"));
            return null;
        }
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

    /** The thread that made the server runs it (the host's main thread, or the test's). */
    private final Thread serverThread = Thread.currentThread();

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Host side: runs the tasks queued for the server thread now (packets are handled between ticks). */
    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
