// Stand-in for Minecraft's KeyEvent: a key press with its GLFW modifier bits.
package net.minecraft.client.input;

/** A key press. Modifier bits: 1 shift, 2 control, 4 alt. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & 1) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & 2) != 0;
    }
}
