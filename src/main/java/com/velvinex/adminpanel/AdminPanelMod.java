package com.velvinex.adminpanel;

import com.velvinex.adminpanel.platform.CurrentServer;
import com.velvinex.adminpanel.platform.FabricEventBridge;
import com.velvinex.adminpanel.platform.PanelEventBus;
import com.velvinex.adminpanel.platform.event.PlayerEvent;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.PermissionNodes;
import com.velvinex.adminpanel.util.QolActions;
import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;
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

        PanelEventBus bus = PanelEventBus.BUS;
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> {
            ServerPlayer player = (ServerPlayer) e.getEntity();
            // A role or op change while offline must not be answered from the cache.
            AdminPermissions.invalidate(player.getUUID());
            QolActions.onJoin(player);
        });
        LOGGER.info("[AdminPanel] Initialised");
    }
}
