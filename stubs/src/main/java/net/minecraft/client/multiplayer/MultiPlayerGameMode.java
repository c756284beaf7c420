// Stand-in for Minecraft's MultiPlayerGameMode: sends the player's container clicks to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

/** The client's game actions. */
public class MultiPlayerGameMode {

    /** A click in the open container; the server applies it to its menu. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        host.LocalClient.clickFromClient(containerId, slotId, button, input);
    }
}
