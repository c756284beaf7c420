/*
 * Carries the whole disguise map to a client in one payload, reusing S2CDisguiseUpdate's
 * per-disguise encoding so the two packets share one layout. The count is written first so the
 * reader knows how many uuid and disguise pairs follow.
 */
package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.util.DisguiseManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client: every current disguise, sent on join. Later changes come as {@link S2CDisguiseUpdate}. */
public record S2CDisguiseSync(Map<UUID, DisguiseManager.DisguiseData> disguises) implements CustomPacketPayload {

    public static final Type<S2CDisguiseSync> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "disguise_sync"));

    /** A VarInt count, then per player its uuid and its disguise. */
    public static final StreamCodec<FriendlyByteBuf, S2CDisguiseSync> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // The count comes from the map itself, so it always equals the number of entries
                // the loop writes.
                buf.writeVarInt(pkt.disguises.size());
                for (Map.Entry<UUID, DisguiseManager.DisguiseData> e : pkt.disguises.entrySet()) {
                    buf.writeUUID(e.getKey());
                    S2CDisguiseUpdate.writeData(buf, e.getValue());
                }
            },
            buf -> {
                int count = buf.readVarInt();
                // LinkedHashMap keeps the decoded entries in wire order, which is the order the
                // sender's map iterated.
                Map<UUID, DisguiseManager.DisguiseData> out = new LinkedHashMap<>();
                for (int i = 0; i < count; i++) out.put(buf.readUUID(), S2CDisguiseUpdate.readData(buf));
                return new S2CDisguiseSync(out);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
