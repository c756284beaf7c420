// Stand-in for Minecraft's MouseButtonEvent: a mouse button press at a GUI position.
package net.minecraft.client.input;

/** A mouse click at (x, y) in GUI pixels. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    public boolean hasShiftDown() {
        return (buttonInfo.modifiers() & 1) != 0;
    }

    public boolean hasControlDown() {
        return (buttonInfo.modifiers() & 2) != 0;
    }
}
