/*
 * Decodes a page id of at most 32 characters. If PanelNavigation.canOpen allows the sender that
 * page, the handler toggles it in their favourites and tells them whether it was added or removed,
 * then resends the navigation view.
 */
package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.gui.PanelNavigation;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.PanelFavourites;
import com.velvinex.lib.ArcadiaMessages;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Stars / un-stars the sub-page {@code id} for this staff member. */
public record C2SPanelFavourite(String id) implements CustomPacketPayload {
    private static final int MAX_ID = 32;

    public static final Type<C2SPanelFavourite> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "panel_favourite"));
    public static final StreamCodec<FriendlyByteBuf, C2SPanelFavourite> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeUtf(pkt.id.length() > MAX_ID ? pkt.id.substring(0, MAX_ID) : pkt.id, MAX_ID),
                    buf -> new C2SPanelFavourite(buf.readUtf(MAX_ID))
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(ServerPlayer sp) {
        if (!PanelNavigation.canOpen(sp, id)) return;
        boolean added = PanelFavourites.toggle(sp.getUUID(), id);
        String label = PanelNavigation.labelOf(sp, id);
        sp.sendSystemMessage(ArcadiaMessages.info(
                LanguageHelper.getText(added ? "favourite.added" : "favourite.removed", sp)
                        .replace("%page%", label)));
        // Comes after the toggle so that what is resent reflects the updated favourite set.
        PanelNavigation.resend(sp);
    }
}
