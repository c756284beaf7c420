package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.util.NameTagStyle;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client: the whole name-tag setup: whether tags hide behind walls ({@code hideEnabled},
 * with see-through blocks counting when {@code occludeTransparent}), whether every tag is hidden,
 * the distance past which tags hide, each player's style, who is exempt from hiding and whose tag
 * is always hidden. Single changes come as {@link S2CNameTagUpdate}.
 */
public record S2CNameTagSync(boolean hideEnabled, boolean occludeTransparent, boolean hideAll,
                             double maxHideDistance, Map<UUID, NameTagStyle> styles,
                             Set<UUID> hideExempt, Set<UUID> forceHidden) implements CustomPacketPayload {

    public static final Type<S2CNameTagSync> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "name_tag_sync"));

    /** Three flags, the distance, the styles by uuid, then the two uuid sets. */
    public static final StreamCodec<FriendlyByteBuf, S2CNameTagSync> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeBoolean(pkt.hideEnabled);
                buf.writeBoolean(pkt.occludeTransparent);
                buf.writeBoolean(pkt.hideAll);
                buf.writeDouble(pkt.maxHideDistance);
                buf.writeVarInt(pkt.styles.size());
                for (Map.Entry<UUID, NameTagStyle> e : pkt.styles.entrySet()) {
                    buf.writeUUID(e.getKey());
                    S2CNameTagUpdate.writeStyle(buf, e.getValue());
                }
                writeIds(buf, pkt.hideExempt);
                writeIds(buf, pkt.forceHidden);
            },
            buf -> {
                boolean hideEnabled = buf.readBoolean();
                boolean occludeTransparent = buf.readBoolean();
                boolean hideAll = buf.readBoolean();
                double distance = buf.readDouble();
                int count = buf.readVarInt();
                Map<UUID, NameTagStyle> styles = new LinkedHashMap<>();
                for (int i = 0; i < count; i++) styles.put(buf.readUUID(), S2CNameTagUpdate.readStyle(buf));
                return new S2CNameTagSync(hideEnabled, occludeTransparent, hideAll, distance, styles,
                        readIds(buf), readIds(buf));
            });

    private static void writeIds(FriendlyByteBuf buf, Set<UUID> ids) {
        buf.writeVarInt(ids.size());
        for (UUID id : ids) buf.writeUUID(id);
    }

    private static Set<UUID> readIds(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        Set<UUID> ids = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) ids.add(buf.readUUID());
        return ids;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
