// Stand-in for Minecraft's ServerboundClientInformationPacket: the client's options (its language among them), sent again when they change.
package net.minecraft.network.protocol.common;

import net.minecraft.server.level.ClientInformation;

/** A client's options. */
public record ServerboundClientInformationPacket(ClientInformation information) {
}
