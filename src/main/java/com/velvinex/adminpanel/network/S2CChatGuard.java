package com.velvinex.adminpanel.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client chat-guard state: whether to prompt for a reason, the block state
 * ({@link #block}), the time left ({@link #remainingMs}) and the reason.
 */
public record S2CChatGuard(boolean prompt, int block, long remainingMs, String reason) implements CustomPacketPayload {

    /** No active block. */
    public static final int BLOCK_NONE = 0;
    /** Muted. */
    public static final int BLOCK_MUTED = 1;
    /** Locked. */
    public static final int BLOCK_LOCKED = 2;

    public static final Type<S2CChatGuard> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "chat_guard"));
    /**
     * Field order is prompt, block, remainingMs, reason; both sides must match.
     */
    public static final StreamCodec<FriendlyByteBuf, S2CChatGuard> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeBoolean(pkt.prompt);
                        // The block value goes out as a VarInt and is not range-checked on read,
                        // so values other than 0–2 decode unchanged.
                        buf.writeVarInt(pkt.block);
                        // remainingMs uses a fixed eight-byte long rather than a VarLong.
                        buf.writeLong(pkt.remainingMs);
                        // The reason is cut to 256 characters so the writer stays within the
                        // reader's 256 limit.
                        buf.writeUtf(pkt.reason.length() > 256 ? pkt.reason.substring(0, 256) : pkt.reason, 256);
                    },
                    buf -> new S2CChatGuard(buf.readBoolean(), buf.readVarInt(), buf.readLong(), buf.readUtf(256))
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
