// Stand-in for Minecraft's ContainerScreen: the vanilla chest screen for a ChestMenu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/** The plain chest: its rows above the player's inventory. */
public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {

    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageHeight = 114 + menu.getRowCount() * 18;
        this.inventoryLabelY = this.imageHeight - 94;
    }
}
