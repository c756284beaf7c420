// Stand-in for Minecraft's ServerboundUseItemOnPacket: the client uses its held item on a block face.
package net.minecraft.network.protocol.game;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;

/** A use of the held item on a block. */
public class ServerboundUseItemOnPacket {
    private final InteractionHand hand;
    private final BlockHitResult hit;

    public ServerboundUseItemOnPacket(InteractionHand hand, BlockHitResult hit) {
        this.hand = hand;
        this.hit = hit;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockHitResult getHitResult() {
        return hit;
    }
}
