// Stand-in for Minecraft's numeric NBT tags (ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag): one number.
package net.minecraft.nbt;

/** A number (byte, short, int, long, float or double as parsed). */
public record NumericTag(Number value) implements Tag {
}
