package com.velvinex.adminpanel;

import com.velvinex.adminpanel.anticheat.AntiCheat;
import com.velvinex.adminpanel.anticheat.AntiCheatEvents;
import com.velvinex.adminpanel.anticheat.AntiCheatHooks;
import com.velvinex.adminpanel.command.AdminPanelCommand;
import com.velvinex.adminpanel.data.AccessTableDefinition;
import com.velvinex.adminpanel.event.ChainEnforcer;
import com.velvinex.adminpanel.event.ChatListener;
import com.velvinex.adminpanel.gui.DeathSnapshotMenu;
import com.velvinex.adminpanel.gui.PanelLayoutSync;
import com.velvinex.adminpanel.gui.ProfilerMenu;
import com.velvinex.adminpanel.gui.ServerStatusMenu;
import com.velvinex.adminpanel.item.AdminPanelItems;
import com.velvinex.adminpanel.item.AdminPanelSounds;
import com.velvinex.adminpanel.item.JailUnicorn;
import com.velvinex.adminpanel.network.AdminPanelNet;
import com.velvinex.adminpanel.platform.CurrentServer;
import com.velvinex.adminpanel.platform.FabricEventBridge;
import com.velvinex.adminpanel.platform.PanelEventBus;
import com.velvinex.adminpanel.platform.event.EventPriority;
import com.velvinex.adminpanel.platform.event.LevelTickEvent;
import com.velvinex.adminpanel.platform.event.LivingDeathEvent;
import com.velvinex.adminpanel.platform.event.PlayerContainerEvent;
import com.velvinex.adminpanel.platform.event.PlayerEvent;
import com.velvinex.adminpanel.platform.event.ServerChatEvent;
import com.velvinex.adminpanel.platform.event.ServerStoppingEvent;
import com.velvinex.adminpanel.platform.event.ServerTickEvent;
import com.velvinex.adminpanel.util.AccessSync;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AutoBroadcast;
import com.velvinex.adminpanel.util.AutoProfiler;
import com.velvinex.adminpanel.util.ChainManager;
import com.velvinex.adminpanel.util.ChatGuard;
import com.velvinex.adminpanel.util.DisguiseManager;
import com.velvinex.adminpanel.util.InventoryBackupManager;
import com.velvinex.adminpanel.util.JailManager;
import com.velvinex.adminpanel.util.LoginTracker;
import com.velvinex.adminpanel.util.OfflinePlayerManager;
import com.velvinex.adminpanel.util.PermissionNodes;
import com.velvinex.adminpanel.util.ProfilerHistory;
import com.velvinex.adminpanel.util.ProfilerOverlay;
import com.velvinex.adminpanel.util.QolActions;
import com.velvinex.adminpanel.util.SpectateManager;
import com.velvinex.adminpanel.util.StaffInventory;
import com.velvinex.adminpanel.util.StaffSpectator;
import com.velvinex.adminpanel.util.TickProfiler;
import com.velvinex.adminpanel.util.VanishManager;
import com.velvinex.lib.data.DatabaseManager;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.S2CPlayChannelEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * The mod's main entrypoint: joins every part to the server's lifecycle,
 * Fabric's callbacks and the {@link PanelEventBus}.
 */
public class AdminPanelMod implements ModInitializer {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The base staff gate for the whole panel. */
    public static boolean canOpenAdminPanel(ServerPlayer player) {
        return AdminPermissions.OPEN.check(player);
    }

    @Override
    public void onInitialize() {
        CurrentServer.register();
        FabricEventBridge.register();
        PermissionNodes.register();
        // Payload types and C2S receivers first: senders and client receivers need them.
        AdminPanelNet.register();
        // Commands are added each time a server builds its command tree.
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> AdminPanelCommand.register(dispatcher));

        PanelEventBus bus = PanelEventBus.BUS;
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            ServerPlayer player = (ServerPlayer) e.getEntity();
            // A role or op change while offline must not be answered from the cache.
            AdminPermissions.invalidate(player.getUUID());
            QolActions.onJoin(player);
        });
        // Whitelist/operator sync across the group's servers, and the rotating broadcast.
        DatabaseManager.register(new AccessTableDefinition());
        ServerLifecycleEvents.SERVER_STARTED.register(AccessSync::start);
        bus.addListener(ServerTickEvent.Post.class, e -> AutoBroadcast.onServerTick(e.getServer()));
        bus.addListener(ServerStoppingEvent.class, e -> {
            AccessSync.stop();
            AutoBroadcast.reset();
        });
        // Tick profiler: timing windows, saved runs and the scheduled runs.
        ProfilerHistory.init();
        // Lets the profiler menu refresh open panels and tell the starter when a run ends.
        ProfilerMenu.install();
        bus.addListener(ServerTickEvent.Pre.class, TickProfiler::onServerTickPre);
        bus.addListener(ServerTickEvent.Post.class, TickProfiler::onServerTickPost);
        bus.addListener(LevelTickEvent.Pre.class, TickProfiler::onLevelTickPre);
        bus.addListener(LevelTickEvent.Post.class, TickProfiler::onLevelTickPost);
        bus.addListener(ServerTickEvent.Post.class, e -> AutoProfiler.onServerTick(e.getServer()));
        bus.addListener(ServerStoppingEvent.class, TickProfiler::onServerStopping);
        bus.addListener(ServerStoppingEvent.class, e -> AutoProfiler.reset());
        bus.addListener(ServerTickEvent.Post.class, ProfilerOverlay::onServerTick);
        bus.addListener(PlayerEvent.PlayerChangedDimensionEvent.class, ProfilerOverlay::onChangedDimension);
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, ProfilerOverlay::onLogout);
        // Panels: the layout goes to the client whenever a menu opens; open status panels re-sample.
        bus.addListener(PlayerContainerEvent.Open.class, PanelLayoutSync::onContainerOpen);
        bus.addListener(ServerTickEvent.Post.class, ServerStatusMenu::onServerTick);
        // Anticheat: its listeners, and the engine bound to the running server.
        AntiCheatEvents.register(bus);
        ServerLifecycleEvents.SERVER_STARTED.register(AntiCheat::bind);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> AntiCheat.unbind());
        // The channels a client registers, and the mods owning them (their namespaces), are what a
        // server sees of the client's mods; the mod-list check sanctions where it is called, so it
        // is moved to the server thread.
        S2CPlayChannelEvents.REGISTER.register((handler, sender, server, channels) -> {
            AntiCheatHooks.onChannels(handler.player, channels.stream().map(Identifier::toString).toList());
            List<String> mods = channels.stream().map(Identifier::getNamespace).distinct().toList();
            server.execute(() -> AntiCheatHooks.onClientMods(handler.player, mods));
        });
        // Moderation and staff tools: chat prompts, the chat guard, jail terms, staff spectator
        // mode and the duty inventory.
        bus.addListener(EventPriority.HIGHEST, ServerChatEvent.class, ChatListener::onChat);
        bus.addListener(ServerTickEvent.Post.class, ChatGuard::onServerTick);
        bus.addListener(ServerTickEvent.Post.class, e -> StaffInventory.onServerTick(e.getServer()));
        bus.addListener(ServerTickEvent.Post.class, e -> {
            // Ended jail terms are released once a second.
            if (e.getServer().getTickCount() % 20 == 0) JailManager.getInstance().tick(e.getServer());
        });
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            ServerPlayer player = (ServerPlayer) e.getEntity();
            LoginTracker.getInstance().onLogin(player.getUUID());
            OfflinePlayerManager.getInstance().remember(player);
            StaffInventory.onJoin(player);
            JailManager.getInstance().onJoin(player);
            ChatGuard.refresh(player);
        });
        ServerLifecycleEvents.SERVER_STARTING.register(server -> StaffSpectator.init());
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, StaffSpectator::onLogin);
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, StaffSpectator::onLogout);
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, e -> {
            ServerPlayer player = (ServerPlayer) e.getEntity();
            ChatGuard.forget(player.getUUID());
            ChatListener.forget(player.getUUID());
            StaffInventory.onQuit(player);
            SpectateManager.onStaffQuit(player);
        });
        // Vanished staff show no name in the tab list; each player death leaves a snapshot staff
        // can restore.
        bus.addListener(PlayerEvent.TabListNameFormat.class, VanishManager::onTabListName);
        bus.addListener(LivingDeathEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer sp) {
                InventoryBackupManager.captureSwap(sp, DeathSnapshotMenu.REASON, System.currentTimeMillis());
            }
        });
        bus.addListener(ServerStoppingEvent.class, e -> {
            StaffInventory.onServerStopping(e.getServer());
            StaffInventory.shutdown();
            StaffSpectator.restoreAll(e.getServer());
            StaffSpectator.shutdown();
        });
        // Chains: loaded when the server is up, held each tick, sent to joining clients with the
        // disguises, saved at stop.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> ChainManager.getInstance().init());
        bus.addListener(ServerTickEvent.Post.class, ChainEnforcer::onServerTick);
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            ServerPlayer player = (ServerPlayer) e.getEntity();
            ChainManager.getInstance().syncTo(player);
            DisguiseManager.getInstance().syncTo(player);
        });
        bus.addListener(ServerStoppingEvent.class, e -> ChainManager.getInstance().shutdown());
        // Ban hammer: sounds and item registered before the registries freeze; the jail unicorn
        // show runs on server ticks, ends on logout and stop, and leftover displays are removed.
        AdminPanelSounds.init();
        AdminPanelItems.init();
        bus.addListener(ServerTickEvent.Post.class, e -> JailUnicorn.tick(e.getServer()));
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, e -> JailUnicorn.onLogout((ServerPlayer) e.getEntity()));
        bus.addListener(ServerStoppingEvent.class, e -> JailUnicorn.finishAll());
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (JailUnicorn.isStray(entity)) entity.discard();
        });
        LOGGER.info("[AdminPanel] Initialised");
    }
}
