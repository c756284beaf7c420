package com.velvinex.adminpanel.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client: whether staff-chat mode is on for this player (drives the client's indicator). */
public record S2CStaffChatState(boolean enabled) implements CustomPacketPayload {

    public static final Type<S2CStaffChatState> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "staff_chat_state"));

    /** Wire form is one boolean, like {@link S2CFreezeState}. */
    public static final StreamCodec<FriendlyByteBuf, S2CStaffChatState> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.enabled),
                    buf -> new S2CStaffChatState(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
