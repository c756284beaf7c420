// Stand-in for Minecraft's ServerboundSwingPacket: the client swings an arm.
package net.minecraft.network.protocol.game;

import net.minecraft.world.InteractionHand;

/** An arm swing. */
public class ServerboundSwingPacket {
    private final InteractionHand hand;

    public ServerboundSwingPacket(InteractionHand hand) {
        this.hand = hand;
    }

    public InteractionHand getHand() {
        return hand;
    }
}
