// Stand-in for Minecraft's PlayerChatMessage: what a player typed and how it is shown.
package net.minecraft.network.chat;

/** A chat message. */
public record PlayerChatMessage(String signedContent, Component decoratedContent) {
}
