package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.network.S2CPanelLayout;

import com.velvinex.adminpanel.platform.event.PlayerContainerEvent;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Sends the layout packet when a container opens. */
public final class PanelLayoutSync {

    private PanelLayoutSync() {}

    /**
     * Only server-side players get a packet; on the client side this event does nothing.
     */
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            send(sp, event.getContainer());
        }
    }

    /**
     * Whether the player is connected with a modern client: true if the client registered the
     * layout channel; false on an error.
     */
    public static boolean modernClient(ServerPlayer player) {
        // Any runtime failure of the registry lookup counts as "not modern" instead of spreading
        // out of the call.
        try {
            return player != null && player.connection != null
                    && ServerPlayNetworking.canSend(player, S2CPanelLayout.TYPE);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /** Sends the layout to a modern client if the menu implements {@link PanelLayout.Provider};
     *  otherwise does nothing. */
    public static void send(ServerPlayer player, AbstractContainerMenu menu) {
        // Menus without a Provider send nothing, so vanilla clients and ordinary menus are left
        // untouched.
        if (!(menu instanceof PanelLayout.Provider provider)) {
            return;
        }
            try {
                // only to clients that registered the layout channel
                if (player.connection == null || !ServerPlayNetworking.canSend(player, S2CPanelLayout.TYPE)) {
                    return;
                }
                // The layout is built only after the channel check, so clients without the channel
                // pay no cost for it.
                PanelLayout layout = provider.panelLayout();
                if (layout != null) {
                    // the navigation entries and the menu's destination id go in the same packet
                    ServerPlayNetworking.send(player,
                            new S2CPanelLayout(menu.containerId, layout,
                                    PanelNavigation.forPlayer(player),
                                    PanelNavigation.idFor(menu)));
                }
            } catch (RuntimeException ignored) {
                // marking is best-effort
            }
    }
}
