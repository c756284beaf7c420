// Stand-in for Minecraft's ServerboundCustomPayloadPacket: a custom payload sent by the client.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A client's custom payload. */
public record ServerboundCustomPayloadPacket(CustomPacketPayload payload) {
}
