// Stand-in for Minecraft's ChatComponent: the chat lines this client shows itself (printed as [client] …).
package net.minecraft.client.gui.components;

import host.Out;
import net.minecraft.network.chat.Component;

/** The chat HUD. */
public class ChatComponent {
    public void addMessage(Component message) {
        Out.line("[client] " + message.getString());
    }
}
