// Stand-in for Minecraft's ClickEvent: what clicking a chat text does.
package net.minecraft.network.chat;

/** Click actions of chat text. */
public interface ClickEvent {

    /** Runs a command as the clicking player. */
    record RunCommand(String command) implements ClickEvent {
    }

    /** Puts text into the chat box. */
    record SuggestCommand(String command) implements ClickEvent {
    }

    /** Copies text to the clipboard. */
    record CopyToClipboard(String value) implements ClickEvent {
    }
}
