// Stand-in for Minecraft's ServerboundUseItemPacket: the client uses its held item in the air.
package net.minecraft.network.protocol.game;

import net.minecraft.world.InteractionHand;

/** A use of the held item. */
public class ServerboundUseItemPacket {
    private final InteractionHand hand;

    public ServerboundUseItemPacket(InteractionHand hand) {
        this.hand = hand;
    }

    public InteractionHand getHand() {
        return hand;
    }
}
