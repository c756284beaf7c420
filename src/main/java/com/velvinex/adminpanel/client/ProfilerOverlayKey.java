package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.network.C2SProfilerOverlayToggle;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Client key for the tick-cost overlay. The binding is unbound by default, rebindable in Controls
 * under the mod's category and active in game only. On press it sends
 * {@link C2SProfilerOverlayToggle} to the server.
 */
public final class ProfilerOverlayKey {
    /**
     * InputConstants.UNKNOWN leaves the key unbound until the player assigns one.
     */
    public static final KeyMapping TOGGLE = new KeyMapping(
            "key.arcadiaadminpanel.profiler_overlay",
            InputConstants.UNKNOWN.getValue(),
            StaffKeys.CATEGORY);

    private ProfilerOverlayKey() {}

    public static void register() {
        KeyMappingHelper.registerKeyMapping(TOGGLE);
        ClientTickEvents.END_CLIENT_TICK.register(client -> onClientTick());
    }

    private static void onClientTick() {
        // Drains every press queued since the last tick, so several quick presses each send a
        // toggle.
        while (TOGGLE.consumeClick()) {
            // An unregistered channel means the server doesn't speak this mod.
            Minecraft mc = Minecraft.getInstance();
            // In game only: a press made while a screen is open is dropped.
            if (mc.gui.screen() != null) continue;
            if (mc.getConnection() == null
                    || !ClientPlayNetworking.canSend(C2SProfilerOverlayToggle.TYPE)) {
                // Returns rather than continues: the remaining queued clicks stay unconsumed, and
                // they would hit the same missing channel anyway.
                return;
            }
            ClientPlayNetworking.send(new C2SProfilerOverlayToggle());
        }
    }
}
