// Stand-in for Minecraft's MouseHandler: the cursor position and wheel events.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Inventory;

/** Mouse input. Positions are in GUI pixels. */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Host side: the cursor moved. */
    public void setPosition(double x, double y) {
        xpos = x;
        ypos = y;
    }

    /** A wheel turn: the open screen scrolls, or in game the hotbar selection moves (one slot a notch). */
    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.mouseScrolled(xpos, ypos, xOffset, yOffset);
            return;
        }
        if (minecraft.player == null || yOffset == 0) return;
        Inventory inv = minecraft.player.getInventory();
        int step = yOffset > 0 ? -1 : 1;
        inv.setSelectedSlot(Math.floorMod(inv.getSelectedSlot() + step, 9));
    }
}
