package com.velvinex.adminpanel.event;

import com.velvinex.adminpanel.util.ChainManager;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Subscribes to {@link ServerTickEvent.Post} and delegates to the
 * {@link ChainManager} singleton.
 */
@EventBusSubscriber(modid = "arcadiaadminpanel")
public final class ChainEnforcer {

    /**
     * Only static handlers here, so never instantiated.
     */
    private ChainEnforcer() {}

    /**
     * Runs once per server tick, after the tick's work; must stay static for class-level bus
     * registration.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        ChainManager mgr = ChainManager.getInstance();
        if (mgr.isEmpty()) {
            // Nothing to enforce while no chain is active.
            return;
        }
        mgr.tick(event.getServer());
    }
}
