// Stand-in for Minecraft's StringTag: an NBT text value.
package net.minecraft.nbt;

/** A text value. */
public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }
}
