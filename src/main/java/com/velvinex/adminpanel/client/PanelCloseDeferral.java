package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.client.screen.PanelScreen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a panel screen open for a few ticks after a server-sent close, then closes it
 * client-side unless another screen has replaced it in the meantime.
 */
public final class PanelCloseDeferral {
    /** End ticks to keep the screen open after a server close. */
    private static final int GRACE_TICKS = 3;

    @Nullable
    private static Screen pending;
    private static int ticksLeft;

    private PanelCloseDeferral() {}

    /**
     * Defer the response to a server-sent close of {@code containerId}: if that container still
     * backs the open panel, stash its screen to stay open for a grace window.
     *
     * @return {@code true} if deferred (the caller must stop vanilla's handler); {@code false} if not
     */
    public static boolean defer(int containerId) {
        Minecraft mc = Minecraft.getInstance();
        // Only the panel backed by this exact container is held; a close for any other container
        // returns false and falls through to the default handling.
        if (mc.gui.screen() instanceof PanelScreen screen
                && screen.getMenu().containerId == containerId) {
            pending = screen;
            // A second defer before expiry restarts the grace window from the full count.
            ticksLeft = GRACE_TICKS;
            return true;
        }
        return false;
    }

    /** Register the grace-window tick driver. Client-only. */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> onClientTick());
    }

    private static void onClientTick() {
        if (pending == null) return;
        Minecraft mc = Minecraft.getInstance();
        // Compared by identity: any replacing screen, or leaving the world, drops the deferral
        // without closing anything.
        if (mc.gui.screen() != pending || mc.player == null) {
            pending = null; // something else replaced our screen: step aside cleanly
            return;
        }
        // With GRACE_TICKS at 3, the close happens on the third end tick after defer.
        if (--ticksLeft <= 0) {
            // Grace expired: close the stale panel client-side.
            pending = null;
            mc.player.clientSideCloseContainer();
        }
    }
}
