/*
 * Sends a page id of at most 32 characters from the client, and on the server passes it straight
 * to PanelNavigation.open for the sender, with no check in this handler.
 */
package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.gui.PanelNavigation;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Opens the sub-page {@code id} from the hub. */
public record C2SPanelNavigate(String id) implements CustomPacketPayload {
    private static final int MAX_ID = 32;

    public static final Type<C2SPanelNavigate> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "panel_navigate"));
    public static final StreamCodec<FriendlyByteBuf, C2SPanelNavigate> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeUtf(pkt.id.length() > MAX_ID ? pkt.id.substring(0, MAX_ID) : pkt.id, MAX_ID),
                    buf -> new C2SPanelNavigate(buf.readUtf(MAX_ID))
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(ServerPlayer player) {
        PanelNavigation.open(player, id);
    }
}
