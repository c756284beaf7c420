// Stand-in for Minecraft's ServerboundAttackPacket: the client attacks the entity with this id.
package net.minecraft.network.protocol.game;

/** An attack on an entity. */
public record ServerboundAttackPacket(int entityId) {
}
