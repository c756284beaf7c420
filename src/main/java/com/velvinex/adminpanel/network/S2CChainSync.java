package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.util.ChainManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client full-state push: the complete set of live tethers. Single changes
 * go out as {@link S2CChainUpdate} deltas; this is the bulk seed.
 */
public record S2CChainSync(List<Link> links) implements CustomPacketPayload {

    /** One end-to-end tether, flattened for the wire. */
    public record Link(UUID a, UUID b, double length) {}

    public static final CustomPacketPayload.Type<S2CChainSync> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "chain_sync"));

    /**
     * Wire layout is a VarInt count, then per link two UUIDs (16 bytes each) and a double (8
     * bytes), so 40 bytes per link. For example, 3 links take 1 + 120 = 121 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, S2CChainSync> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeVarInt(pkt.links.size());
                for (Link link : pkt.links) {
                    buf.writeUUID(link.a());
                    buf.writeUUID(link.b());
                    buf.writeDouble(link.length());
                }
            },
            buf -> {
                // The decoder must read fields in exactly the encoder's order: a, b, length.
                int count = buf.readVarInt();
                List<Link> links = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    links.add(new Link(buf.readUUID(), buf.readUUID(), buf.readDouble()));
                }
                return new S2CChainSync(links);
            });

    /** Snapshot of the given chains as a wire payload. */
    public static S2CChainSync of(List<ChainManager.Chain> chains) {
        // Each chain keeps its own a/b order on the wire.
        List<Link> links = new ArrayList<>(chains.size());
        for (ChainManager.Chain chain : chains) {
            links.add(new Link(chain.a(), chain.b(), chain.length()));
        }
        return new S2CChainSync(links);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
