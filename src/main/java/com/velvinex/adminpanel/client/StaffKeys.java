package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.network.C2SStaffKey;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/**
 * Staff toggles on keybinds: vanish, spectator, tools, the panel and silent mode.
 *
 * <p>A key press just asks the server to run the action ({@code C2SStaffKey}); no permission is
 * checked here, and nothing is sent when the server cannot receive the request.
 */
public final class StaffKeys {

    /**
     * Every staff key is grouped under this one category in the controls screen.
     */
    static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("arcadiaadminpanel", "staff"));

    private record Bind(KeyMapping key, String action) {}

    // Bound to F6-F10 by default; rebindable via the controls screen.
    private static final Bind[] BINDS = {
            new Bind(key("vanish", GLFW.GLFW_KEY_F6), "vanish"),
            new Bind(key("spectator", GLFW.GLFW_KEY_F7), "spectator"),
            new Bind(key("tools", GLFW.GLFW_KEY_F8), "tools"),
            new Bind(key("panel", GLFW.GLFW_KEY_F9), "panel"),
            new Bind(key("silent", GLFW.GLFW_KEY_F10), "silent"),
    };

    private static KeyMapping key(String name, int keyCode) {
        // For example, key("vanish", GLFW_KEY_F6) gives the translation key
        // "key.arcadiaadminpanel.vanish".
        return new KeyMapping("key.arcadiaadminpanel." + name, keyCode, CATEGORY);
    }

    private StaffKeys() {}

    public static void register() {
        for (Bind bind : BINDS) KeyMappingHelper.registerKeyMapping(bind.key());
        ClientTickEvents.END_CLIENT_TICK.register(client -> onClientTick());
    }

    private static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        // Outside a world no key is polled, so no click is consumed or sent.
        if (mc.player == null) return;
        for (Bind bind : BINDS) {
            // Drain the clicks even with a screen open, so a press made in a menu never lands as a
            // queued toggle the moment the screen closes.
            if (!bind.key().consumeClick()) continue;
            // The click is already drained here, so a press made while a screen is open is
            // discarded, not sent.
            if (mc.gui.screen() != null) continue;
            // consumeClick yields one queued click per call, so each key sends at most one request
            // per tick; further clicks are taken on later ticks.
            send(bind.action());
        }
    }

    private static void send(String action) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // Nothing is sent without a connection or when the server has not registered the staff key
        // payload.
        if (connection == null || !ClientPlayNetworking.canSend(C2SStaffKey.TYPE)) return;
        ClientPlayNetworking.send(new C2SStaffKey(action));
    }
}
