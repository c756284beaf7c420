// Stand-in for Minecraft's LocalPlayer: the player this client controls (on the integrated server it shows its server twin's state).
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** The local player. Inventory, hands and open menu are those of the server player it mirrors. */
public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;
    private final ServerPlayer twin;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer twin) {
        super(level, twin.getGameProfile());
        this.minecraft = minecraft;
        this.twin = twin;
    }

    @Override
    public Inventory getInventory() {
        return twin.getInventory();
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return twin.getItemInHand(hand);
    }

    @Override
    public boolean isShiftKeyDown() {
        return twin.isShiftKeyDown();
    }

    /** Closes the open screen without telling the server (the server already closed it). */
    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        minecraft.gui.setScreen(null);
    }

    /** The player closes the screen: the server closes its menu too. */
    public void closeContainer() {
        host.LocalClient.closeFromClient(twin);
        clientSideCloseContainer();
    }
}
