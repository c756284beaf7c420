/*
 * Carries one boolean from server to client saying whether the freeze state is on; TYPE, under the
 * arcadiaadminpanel namespace, is what type() returns so the payload is matched to this codec.
 */
package com.velvinex.adminpanel.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client: the current freeze state. */
public record S2CFreezeState(boolean frozen) implements CustomPacketPayload {

    public static final Type<S2CFreezeState> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "freeze_state"));

    /**
     * Writer and reader must stay mirror images: one boolean out, one boolean in, nothing else in
     * the stream.
     */
    public static final StreamCodec<FriendlyByteBuf, S2CFreezeState> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.frozen),
                    buf -> new S2CFreezeState(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
