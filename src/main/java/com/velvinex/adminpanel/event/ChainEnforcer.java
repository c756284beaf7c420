package com.velvinex.adminpanel.event;

import com.velvinex.adminpanel.platform.event.ServerTickEvent;
import com.velvinex.adminpanel.util.ChainManager;

/**
 * Subscribes to {@link ServerTickEvent.Post} and delegates to the
 * {@link ChainManager} singleton.
 */
public final class ChainEnforcer {

    /**
     * Only static handlers here, so never instantiated.
     */
    private ChainEnforcer() {}

    /**
     * Runs once per server tick, after the tick's work; registered on the platform bus by
     * {@code AdminPanelMod}.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        ChainManager mgr = ChainManager.getInstance();
        if (mgr.isEmpty()) {
            // Nothing to enforce while no chain is active.
            return;
        }
        mgr.tick(event.getServer());
    }
}
