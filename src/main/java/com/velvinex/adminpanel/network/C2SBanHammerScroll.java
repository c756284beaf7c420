/*
 * Carries one flag from client to server and hands it to BanHammerItem.scroll for the sending
 * player; this handler does no check of its own before passing it on.
 */
package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.item.BanHammerItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record C2SBanHammerScroll(boolean longer) implements CustomPacketPayload {
    public static final Type<C2SBanHammerScroll> TYPE = new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "ban_hammer_scroll"));
    /**
     * Encodes the flag as a single boolean byte, so the packet body is one byte and decoding reads
     * exactly that back.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SBanHammerScroll> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeBoolean(pkt.longer()),
                    buf -> new C2SBanHammerScroll(buf.readBoolean())
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    public void handle(ServerPlayer player) { BanHammerItem.scroll(player, longer); }
}
