// Stand-in for Minecraft's RegistryFriendlyByteBuf: the play-phase buffer (registry access is not needed here).
package net.minecraft.network;

/** The buffer play payloads are written to. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
