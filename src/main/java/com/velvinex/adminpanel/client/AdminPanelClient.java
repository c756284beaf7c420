package com.velvinex.adminpanel.client;

import com.mojang.logging.LogUtils;
import com.velvinex.adminpanel.client.screen.CardPanelScreen;
import com.velvinex.adminpanel.client.screen.InventoryPanelScreen;
import com.velvinex.adminpanel.gui.PanelTitles;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Client entrypoint: the packet receivers, staff keys, panel close deferral, profiler overlay and
 * chat guard, and the swap of the server's panel chests for the panel screens.
 */
public class AdminPanelClient implements ClientModInitializer {
    private static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitializeClient() {
        AdminPanelClientNet.registerReceivers();
        StaffKeys.register();
        PanelCloseDeferral.register();
        ProfilerOverlayKey.register();
        ProfilerOverlayRenderer.register();
        // A muted or locked player's chat is kept on the client with the reason shown instead;
        // while the server waits for a prompt answer the line must go through.
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
            if (ClientChatGuard.blocksChat() && !ClientChatGuard.promptActive()) {
                Minecraft.getInstance().gui.getChat().addMessage(ClientChatGuard.feedback());
                return false;
            }
            return true;
        });
        // Nothing learnt from one server may leak into the next world.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ClientChatGuard.clear();
            ClientPanelLayouts.clearAll();
            ClientChainState.clear();
            ClientDisguiseState.clear();
            ClientNameTagState.clear();
            ClientStaffChatState.set(false);
            ClientFreezeState.set(false);
        });
        LOGGER.info("[AdminPanel] Client hooks registered");
    }

    /**
     * The screen to open instead of {@code screen}: a vanilla chest whose title carries the panel
     * marker becomes the inventory panel (inventory marker) or the card panel; anything else is
     * opened as given.
     */
    @Nullable
    public static Screen replaceScreen(@Nullable Screen screen) {
        if (!(screen instanceof ContainerScreen chest)) return screen;
        String title = chest.getTitle().getString();
        // The inventory marker also ends with the panel marker, so it is tested first.
        if (PanelTitles.isInventory(title)) {
            return new InventoryPanelScreen(chest.getMenu(), Minecraft.getInstance().player.getInventory(), chest.getTitle());
        }
        if (PanelTitles.isPanel(title)) {
            return new CardPanelScreen(chest.getMenu(), Minecraft.getInstance().player.getInventory(), chest.getTitle());
        }
        return screen;
    }
}
