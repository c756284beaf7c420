// Stand-in for Minecraft's CustomModelData: the values an item model definition selects on.
package net.minecraft.world.item.component;

import java.util.List;

/** Floats, flags, strings and colours read by item model definitions. */
public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
}
