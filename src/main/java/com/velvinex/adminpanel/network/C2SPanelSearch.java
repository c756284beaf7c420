package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.AdminPanelMod;
import com.velvinex.adminpanel.gui.PanelLayout;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Live search for the per-player pages. The client sends the open container's
 * containerId + the query; the matching open menu applies the search.
 */
public record C2SPanelSearch(int containerId, String query) implements CustomPacketPayload {
    /**
     * Shared cap: the writer truncates to this length and the reader rejects anything longer.
     */
    public static final int MAX_QUERY = 32;

    public static final Type<C2SPanelSearch> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "panel_search"));

    /**
     * containerId goes first as a VarInt, then the query; the reader must use the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SPanelSearch> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeVarInt(pkt.containerId);
                        buf.writeUtf(pkt.query.length() > MAX_QUERY ? pkt.query.substring(0, MAX_QUERY) : pkt.query, MAX_QUERY);
                    },
                    buf -> new C2SPanelSearch(buf.readVarInt(), buf.readUtf(MAX_QUERY))
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(ServerPlayer sp) {
        // Only act on the menu they actually have open — ignore stale/forged ids.
        if (sp.containerMenu == null || sp.containerMenu.containerId != containerId) return;
        // Only menus that implement Searchable take a query; any other open menu ignores the
        // packet.
        if (!(sp.containerMenu instanceof PanelLayout.Searchable s)) return;
        if (!AdminPanelMod.canOpenAdminPanel(sp)) return; // staff lost permission mid-session → drop
        // Strips formatting codes and maps a null result to "". Trimming turns "  ore " into
        // "ore", so spacing alone doesn't change the search.
        String clean = ChatFormatting.stripFormatting(query);
        s.applySearch(sp, clean == null ? "" : clean.trim());
    }
}
