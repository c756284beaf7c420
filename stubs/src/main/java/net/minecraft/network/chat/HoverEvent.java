// Stand-in for Minecraft's HoverEvent: what hovering a chat text shows.
package net.minecraft.network.chat;

/** Hover content of chat text. */
public interface HoverEvent {

    /** Shows a text tooltip. */
    record ShowText(Component value) implements HoverEvent {
    }
}
