// Stand-in for Fabric API's PacketSender: sends payloads over one connection.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.server.level.ServerPlayer;

/** Sends packets to the other side of a connection. */
public interface PacketSender {
    /** A sender for a connection that has nothing to send to yet. */
    PacketSender NONE = new PacketSender() {
    };

    static PacketSender of(ServerPlayer player) {
        return new PacketSender() {
        };
    }
}
