// Stand-in for Minecraft's ClientPacketListener: the client end of the play connection, handling what the server sends.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;

/** The client's connection to the (integrated) server. */
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The server closed the open container. */
    public void handleContainerClose(ClientboundContainerClosePacket packet) {
        minecraft.player.clientSideCloseContainer();
    }

    /**
     * The server opened a menu: a chest menu gets the vanilla chest screen. Host side: on the integrated
     * server the client shares the server's menu object instead of a copy kept in sync by packets.
     */
    public void handleOpenScreen(AbstractContainerMenu menu, Component title) {
        minecraft.player.containerMenu = menu;
        if (menu instanceof ChestMenu chest) {
            minecraft.gui.setScreen(new ContainerScreen(chest, minecraft.player.getInventory(), title));
        }
    }
}
