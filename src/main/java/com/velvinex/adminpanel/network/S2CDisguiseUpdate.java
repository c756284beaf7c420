/*
 * Encodes one player's disguise change and owns the byte layout of a disguise, which
 * S2CDisguiseSync also calls. Optional values (the whole disguise, its type, its skin, and a
 * skin's texture or signature) go as a boolean flag followed by the value only when the flag is
 * true. Writer and reader must therefore step through the fields in exactly the same order.
 */
package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.util.DisguiseManager;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Server → client: one player's disguise changed; {@code data} is null when it was cleared.
 * Also holds the wire form of a {@link DisguiseManager.DisguiseData}, shared with
 * {@link S2CDisguiseSync}.
 */
public record S2CDisguiseUpdate(UUID uuid, @Nullable DisguiseManager.DisguiseData data) implements CustomPacketPayload {

    public static final Type<S2CDisguiseUpdate> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "disguise_update"));

    /** The uuid, a presence flag, then the disguise when present. */
    public static final StreamCodec<FriendlyByteBuf, S2CDisguiseUpdate> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeUUID(pkt.uuid);
                // False means the disguise was cleared; the reader then builds the update with
                // null data.
                buf.writeBoolean(pkt.data != null);
                if (pkt.data != null) writeData(buf, pkt.data);
            },
            buf -> {
                UUID uuid = buf.readUUID();
                return new S2CDisguiseUpdate(uuid, buf.readBoolean() ? readData(buf) : null);
            });

    /** Kind, type id, skin, scale, mob-name flag; the reader follows the same order. */
    static void writeData(FriendlyByteBuf buf, DisguiseManager.DisguiseData data) {
        // Kind travels as its enum ordinal, so both sides need the same Kind constants in the same
        // order.
        buf.writeVarInt(data.kind().ordinal());
        writeNullable(buf, data.type() == null ? null : data.type().toString());
        DisguiseManager.Skin skin = data.skin();
        buf.writeBoolean(skin != null);
        if (skin != null) {
            buf.writeUUID(skin.id());
            buf.writeUtf(skin.name());
            writeNullable(buf, skin.texture());
            writeNullable(buf, skin.signature());
        }
        buf.writeFloat(data.scale());
        buf.writeBoolean(data.showMobName());
    }

    static DisguiseManager.DisguiseData readData(FriendlyByteBuf buf) {
        // An ordinal outside the Kind array throws ArrayIndexOutOfBoundsException and fails the
        // decode.
        DisguiseManager.Kind kind = DisguiseManager.Kind.values()[buf.readVarInt()];
        String type = readNullable(buf);
        // Java evaluates constructor arguments left to right, so the id, name, texture and
        // signature are read in the order writeData wrote them.
        DisguiseManager.Skin skin = buf.readBoolean()
                ? new DisguiseManager.Skin(buf.readUUID(), buf.readUtf(), readNullable(buf), readNullable(buf))
                : null;
        // Scale and the mob-name flag are read last, in argument order, matching the last two
        // writes; a null type string stays a null id.
        return new DisguiseManager.DisguiseData(kind, type == null ? null : Identifier.parse(type), skin,
                buf.readFloat(), buf.readBoolean());
    }

    private static void writeNullable(FriendlyByteBuf buf, @Nullable String value) {
        buf.writeBoolean(value != null);
        if (value != null) buf.writeUtf(value);
    }

    private static @Nullable String readNullable(FriendlyByteBuf buf) {
        return buf.readBoolean() ? buf.readUtf() : null;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
