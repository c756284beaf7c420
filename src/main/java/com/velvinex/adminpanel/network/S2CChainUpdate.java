package com.velvinex.adminpanel.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client delta: {@code a} was just chained to {@code b}
 * ({@code chained = true}) or unchained ({@code chained = false}). Keeps a
 * client's mirrored chain set current as it toggles — {@code b} and {@code length}
 * are only sent on the chain path. The full state is {@link S2CChainSync}.
 */
public record S2CChainUpdate(UUID a, boolean chained, UUID b, double length) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<S2CChainUpdate> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "chain_update"));

    public static final StreamCodec<FriendlyByteBuf, S2CChainUpdate> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeUUID(pkt.a);
                buf.writeBoolean(pkt.chained);
                // An unchain writes only a and the flag, 17 bytes. A chain adds b and length, 41
                // bytes in all.
                if (pkt.chained) {
                    buf.writeUUID(pkt.b);
                    buf.writeDouble(pkt.length);
                }
            },
            buf -> {
                UUID a = buf.readUUID();
                boolean chained = buf.readBoolean();
                // The unchain path is rebuilt through broken(a), so the client sees b equal to a
                // and length 0.0, whatever the server held.
                if (!chained) return broken(a);
                return made(a, buf.readUUID(), buf.readDouble());
            });

    /** A link between {@code a} and {@code b} was just forged, at {@code length}. */
    public static S2CChainUpdate made(UUID a, UUID b, double length) {
        return new S2CChainUpdate(a, true, b, length);
    }

    /** {@code uuid}'s link was just broken. */
    public static S2CChainUpdate broken(UUID uuid) {
        // b and length are filler here. The encoder never writes them when chained is false.
        return new S2CChainUpdate(uuid, false, uuid, 0.0);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
