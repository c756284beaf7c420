package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.util.NameTagEffect;
import com.velvinex.adminpanel.util.NameTagStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Server → client: one player's name-tag settings changed: their style ({@code style} is only
 * meaningful when {@code hasStyle}), whether they are exempt from hiding and whether their tag is
 * always hidden. Also holds the wire form of a {@link NameTagStyle}, shared with {@link S2CNameTagSync}.
 */
public record S2CNameTagUpdate(UUID uuid, boolean hasStyle, @Nullable NameTagStyle style,
                               boolean exempt, boolean forceHidden) implements CustomPacketPayload {

    public static final Type<S2CNameTagUpdate> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "name_tag_update"));

    /** The uuid, the style flag and the style when set, then the two hiding flags. */
    public static final StreamCodec<FriendlyByteBuf, S2CNameTagUpdate> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeUUID(pkt.uuid);
                boolean has = pkt.hasStyle && pkt.style != null;
                buf.writeBoolean(has);
                if (has) writeStyle(buf, pkt.style);
                buf.writeBoolean(pkt.exempt);
                buf.writeBoolean(pkt.forceHidden);
            },
            buf -> {
                UUID uuid = buf.readUUID();
                boolean has = buf.readBoolean();
                NameTagStyle style = has ? readStyle(buf) : null;
                return new S2CNameTagUpdate(uuid, has, style, buf.readBoolean(), buf.readBoolean());
            });

    /** Effect id, colour count and colours, speed, then the five flags; the reader follows the same order. */
    static void writeStyle(FriendlyByteBuf buf, NameTagStyle style) {
        buf.writeUtf(style.effect().id());
        buf.writeVarInt(style.colors().size());
        for (int colour : style.colors()) buf.writeVarInt(colour);
        buf.writeVarInt(style.speed());
        buf.writeBoolean(style.bold());
        buf.writeBoolean(style.italic());
        buf.writeBoolean(style.underline());
        buf.writeBoolean(style.strikethrough());
        buf.writeBoolean(style.obfuscated());
    }

    static NameTagStyle readStyle(FriendlyByteBuf buf) {
        // An id this client does not know draws as no effect rather than failing the packet.
        NameTagEffect effect = NameTagEffect.fromId(buf.readUtf());
        int count = buf.readVarInt();
        List<Integer> colours = new ArrayList<>(count);
        for (int i = 0; i < count; i++) colours.add(buf.readVarInt());
        return new NameTagStyle(effect, colours, buf.readVarInt(), buf.readBoolean(), buf.readBoolean(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
