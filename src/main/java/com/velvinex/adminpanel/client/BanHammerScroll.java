package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.item.BanHammerItem;
import com.velvinex.adminpanel.network.C2SBanHammerScroll;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Client-side hookup for the Ban Hammer: turns a shift-scroll while holding
 * the hammer into a {@link C2SBanHammerScroll}.
 */
public final class BanHammerScroll {

    /** Trackpads deliver fractional amounts; act on whole notches. */
    private static double pending;

    private BanHammerScroll() { }

    /**
     * @return true when the scroll was consumed -- the vanilla hotbar
     *         scroll must not also fire.
     */
    public static boolean onScroll(double vertical) {
        Minecraft mc = Minecraft.getInstance();
        // While a screen is open, the scroll belongs to the screen.
        if (mc.player == null || mc.gui.screen() != null) {
            return false;
        }
        if (!mc.player.isShiftKeyDown()
                || !(mc.player.getMainHandItem().getItem() instanceof BanHammerItem)) {
            // Partial scrolling does not carry over once shift is released or the hammer is put
            // away.
            pending = 0;
            return false;
        }
        // Without a connection the packet cannot be sent, so let the hotbar
        // have its scroll.
        ClientPacketListener connection = mc.getConnection();
        // The pending amount is kept, so it resumes once sending is possible.
        if (connection == null || !ClientPlayNetworking.canSend(C2SBanHammerScroll.TYPE)) {
            return false;
        }
        pending += vertical;
        // One packet per threshold crossing: 0.4 three times sends one "up" and drops the 0.2
        // remainder, and a single 3.0 notch still sends only one packet.
        if (Math.abs(pending) >= 1.0) {
            ClientPlayNetworking.send(new C2SBanHammerScroll(pending > 0));
            pending = 0;
        }
        return true;
    }
}
