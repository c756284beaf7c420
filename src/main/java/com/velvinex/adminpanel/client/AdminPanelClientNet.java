/*
 * Binds each server-to-client packet type to a handler that passes the packet's fields to a
 * client-side state holder or renderer. registerReceivers has to run before these packets arrive,
 * since a packet type with no receiver has no handler. Each handler ignores the networking context
 * and forwards the payload unchanged.
 */
package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.network.S2CChainSync;
import com.velvinex.adminpanel.network.S2CChainUpdate;
import com.velvinex.adminpanel.network.S2CChatGuard;
import com.velvinex.adminpanel.network.S2CDisguiseSync;
import com.velvinex.adminpanel.network.S2CDisguiseUpdate;
import com.velvinex.adminpanel.network.S2CFreezeState;
import com.velvinex.adminpanel.network.S2CNameTagSync;
import com.velvinex.adminpanel.network.S2CNameTagUpdate;
import com.velvinex.adminpanel.network.S2CPanelLayout;
import com.velvinex.adminpanel.network.S2CProfilerOverlay;
import com.velvinex.adminpanel.network.S2CStaffChatState;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Registers the client-side receivers for the server-to-client packets. */
public final class AdminPanelClientNet {
    private AdminPanelClientNet() { }

    public static void registerReceivers() {
        // The full sync carries every name-tag setting and style table at once, while the update
        // below touches only the single player given by uuid.
        ClientPlayNetworking.registerGlobalReceiver(S2CNameTagSync.TYPE,
                (p, ctx) -> ClientNameTagState.applyFullSync(p.hideEnabled(), p.occludeTransparent(),
                        p.hideAll(), p.maxHideDistance(), p.styles(), p.hideExempt(), p.forceHidden()));

        ClientPlayNetworking.registerGlobalReceiver(S2CNameTagUpdate.TYPE,
                (p, ctx) -> ClientNameTagState.applyUpdate(p.uuid(), p.hasStyle(), p.style(),
                        p.exempt(), p.forceHidden()));

        ClientPlayNetworking.registerGlobalReceiver(S2CDisguiseSync.TYPE,
                (p, ctx) -> ClientDisguiseState.applyFullSync(p.disguises()));

        ClientPlayNetworking.registerGlobalReceiver(S2CDisguiseUpdate.TYPE,
                (p, ctx) -> ClientDisguiseState.applyUpdate(p.uuid(), p.data()));

        ClientPlayNetworking.registerGlobalReceiver(S2CStaffChatState.TYPE,
                (p, ctx) -> ClientStaffChatState.set(p.enabled()));

        ClientPlayNetworking.registerGlobalReceiver(S2CFreezeState.TYPE,
                (p, ctx) -> ClientFreezeState.set(p.frozen()));

        // One layout packet updates three things: the layout stored under containerId, the
        // navigation, and the current entry for that same container.
        ClientPlayNetworking.registerGlobalReceiver(S2CPanelLayout.TYPE,
                (p, ctx) -> {
                    ClientPanelLayouts.put(p.containerId(), p.layout());
                    ClientPanelLayouts.setNavigation(p.nav());
                    ClientPanelLayouts.setCurrent(p.containerId(), p.current());
                });

        // The chat guard and profiler overlay receive the whole packet object rather than
        // individual fields.
        ClientPlayNetworking.registerGlobalReceiver(S2CChatGuard.TYPE,
                (p, ctx) -> ClientChatGuard.set(p));

        ClientPlayNetworking.registerGlobalReceiver(S2CProfilerOverlay.TYPE,
                (p, ctx) -> ProfilerOverlayRenderer.set(p));

        // The full sync hands over the whole link set, while the update describes one pair a and b
        // with its chained flag and length.
        ClientPlayNetworking.registerGlobalReceiver(S2CChainSync.TYPE,
                (p, ctx) -> ClientChainState.applyFullSync(p.links()));

        ClientPlayNetworking.registerGlobalReceiver(S2CChainUpdate.TYPE,
                (p, ctx) -> ClientChainState.applyUpdate(p.a(), p.chained(), p.b(), p.length()));
    }
}
