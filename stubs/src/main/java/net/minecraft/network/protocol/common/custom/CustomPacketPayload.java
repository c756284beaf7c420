// Stand-in for Minecraft's CustomPacketPayload: a mod's packet, named by its Type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** A custom payload; its {@link Type} names the channel. */
public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    /** A type in the {@code minecraft} namespace. */
    static <T extends CustomPacketPayload> Type<T> createType(String id) {
        return new Type<>(Identifier.withDefaultNamespace(id));
    }

    /** The channel id of a payload class. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }

    /** A registered type with its codec. */
    record TypeAndCodec<B, T extends CustomPacketPayload>(Type<T> type, StreamCodec<B, T> codec) {
    }
}
