// Stand-in for Minecraft's DebugScreenOverlay (F3): whether the debug screen is showing.
package net.minecraft.client.gui.components;

/** The F3 overlay; the host never opens it. */
public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() {
        return shown;
    }
}
