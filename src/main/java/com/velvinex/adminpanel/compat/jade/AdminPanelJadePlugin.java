package com.velvinex.adminpanel.compat.jade;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;

/**
 * Jade client-side plugin entry point; the disguise handling lives in {@link DisguiseJadeBridge}.
 */
public final class AdminPanelJadePlugin implements IWailaPlugin {
    /**
     * Registers only on the client, where the crosshair ray trace hook lives.
     */
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        DisguiseJadeBridge.register(registration);
    }
}
