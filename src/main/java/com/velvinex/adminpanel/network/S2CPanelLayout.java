/*
 * Sends a panel layout, its navigation entries and the id of the current entry from server to
 * client, tied to a container id. The encoder writes the container id, hands the layout to
 * PanelLayout.write, then a count with four strings per entry, then the current id. The decoder
 * reads in exactly that order through PanelLayout.read, so the two halves must change together.
 * Text is clipped to MAX_TEXT and the list is capped at MAX_NAV.
 */
package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.gui.PanelLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client: a panel layout with its navigation entries and the current entry. */
public record S2CPanelLayout(int containerId, PanelLayout layout,
                             List<PanelLayout.NavEntry> nav, String current) implements CustomPacketPayload {

    /**
     * Caps the entries written, and the decoder applies the same cap to the count it reads.
     */
    private static final int MAX_NAV = 48;
    private static final int MAX_TEXT = 96;

    public static final Type<S2CPanelLayout> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "panel_layout"));

    public static final StreamCodec<FriendlyByteBuf, S2CPanelLayout> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeVarInt(pkt.containerId);
                        pkt.layout.write(buf);
                        // A list of 60 entries writes count 48 and only its first 48 entries, so
                        // the count always matches what the loop writes.
                        int count = Math.min(pkt.nav.size(), MAX_NAV);
                        buf.writeVarInt(count);
                        for (int i = 0; i < count; i++) {
                            PanelLayout.NavEntry e = pkt.nav.get(i);
                            // Clipping first keeps each string within the limit passed to
                            // writeUtf, which throws on longer text.
                            buf.writeUtf(clip(e.id()), MAX_TEXT);
                            buf.writeUtf(clip(e.label()), MAX_TEXT);
                            buf.writeUtf(clip(e.icon()), MAX_TEXT);
                            buf.writeUtf(clip(e.category()), MAX_TEXT);
                        }
                        buf.writeUtf(clip(pkt.current), MAX_TEXT);
                    },
                    buf -> {
                        int id = buf.readVarInt();
                        PanelLayout layout = PanelLayout.read(buf);
                        int count = Math.min(buf.readVarInt(), MAX_NAV);
                        List<PanelLayout.NavEntry> nav = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            nav.add(new PanelLayout.NavEntry(
                                    buf.readUtf(MAX_TEXT), buf.readUtf(MAX_TEXT),
                                    buf.readUtf(MAX_TEXT), buf.readUtf(MAX_TEXT)));
                        }
                        String current = buf.readUtf(MAX_TEXT);
                        // List.copyOf gives the record an unmodifiable list.
                        return new S2CPanelLayout(id, layout, List.copyOf(nav), current);
                    }
            );

    /**
     * A 100-character string becomes its first 96 characters; shorter strings are returned as they
     * are.
     */
    private static String clip(String s) {
        return s.length() > MAX_TEXT ? s.substring(0, MAX_TEXT) : s;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
