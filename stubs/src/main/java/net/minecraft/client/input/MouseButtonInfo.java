// Stand-in for Minecraft's MouseButtonInfo: which mouse button, with the modifier bits.
package net.minecraft.client.input;

/** Button 0 left, 1 right; modifier bits as in {@link KeyEvent}. */
public record MouseButtonInfo(int button, int modifiers) {
}
