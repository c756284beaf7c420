// Stand-in for Minecraft's CharacterEvent: one typed character.
package net.minecraft.client.input;

/** A typed character (code point) with the modifier bits. */
public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
