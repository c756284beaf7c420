package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.network.S2CPanelLayout;

import com.velvinex.adminpanel.platform.event.PlayerContainerEvent;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Container açılışında yerleşim paketini yollar. */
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
     * Oyuncu modern istemciyle mi bağlı? İstemcide yerleşim kanalı kayıtlıysa true; hata
     * durumunda false.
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

    /** Menü {@link PanelLayout.Provider} uyguluyorsa yerleşimi modern istemciye yollar; değilse
     *  hiçbir şey yapmaz. */
    public static void send(ServerPlayer player, AbstractContainerMenu menu) {
        // Menus without a Provider send nothing, so vanilla clients and ordinary menus are left
        // untouched.
        if (!(menu instanceof PanelLayout.Provider provider)) {
            return;
        }
            try {
                // yalnız yerleşim kanalı kayıtlı istemcilere
                if (player.connection == null || !ServerPlayNetworking.canSend(player, S2CPanelLayout.TYPE)) {
                    return;
                }
                // The layout is built only after the channel check, so clients without the channel
                // pay no cost for it.
                PanelLayout layout = provider.panelLayout();
                if (layout != null) {
                    // gezinme kayıtları ve menünün hedef id'si de aynı pakette gider
                    ServerPlayNetworking.send(player,
                            new S2CPanelLayout(menu.containerId, layout,
                                    PanelNavigation.forPlayer(player),
                                    PanelNavigation.idFor(menu)));
                }
            } catch (RuntimeException ignored) {
                // işaretleme best-effort
            }
    }
}
