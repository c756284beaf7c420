// Stand-in for Minecraft's Gui: holds the open screen (setScreen / screen) and the chat lines shown to this client.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/** The in-game GUI. The GUI is 640 x 360 scaled pixels. */
public class Gui {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    @Nullable
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() {
        return chat;
    }

    @Nullable
    public Screen screen() {
        return screen;
    }

    /** Replaces the open screen: the old one is told it was removed, the new one is laid out. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null && this.screen != screen) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(minecraft, GUI_WIDTH, GUI_HEIGHT);
    }
}
