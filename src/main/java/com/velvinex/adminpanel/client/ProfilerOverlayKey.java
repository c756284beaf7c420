package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.network.C2SProfilerOverlayToggle;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Client key for the tick-cost overlay. The binding is unbound by default, rebindable in Controls
 * under the mod's category and active in game only. On press it sends
 * {@link C2SProfilerOverlayToggle} to the server.
 */
@EventBusSubscriber(modid = "arcadiaadminpanel", value = Dist.CLIENT)
public final class ProfilerOverlayKey {
    /**
     * InputConstants.UNKNOWN leaves the key unbound until the player assigns one.
     */
    public static final KeyMapping TOGGLE = new KeyMapping(
            "key.arcadiaadminpanel.profiler_overlay",
            KeyConflictContext.IN_GAME,
            InputConstants.UNKNOWN,
            "key.categories.arcadiaadminpanel");

    private ProfilerOverlayKey() {}

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Drains every press queued since the last tick, so several quick presses each send a
        // toggle.
        while (TOGGLE.consumeClick()) {
            // An unregistered channel means the server doesn't speak this mod.
            Minecraft mc = Minecraft.getInstance();
            if (mc.getConnection() == null
                    || !NetworkRegistry.hasChannel(mc.getConnection(), C2SProfilerOverlayToggle.TYPE.id())) {
                // Returns rather than continues: the remaining queued clicks stay unconsumed, and
                // they would hit the same missing channel anyway.
                return;
            }
            PacketDistributor.sendToServer(new C2SProfilerOverlayToggle());
        }
    }
}
