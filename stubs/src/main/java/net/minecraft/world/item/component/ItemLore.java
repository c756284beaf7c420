// Stand-in for Minecraft's ItemLore: the lore lines shown under an item's name.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Lore lines. */
public record ItemLore(List<Component> lines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore {
        lines = List.copyOf(lines);
    }

    /** A copy with {@code line} appended. */
    public ItemLore withLineAdded(Component line) {
        List<Component> next = new ArrayList<>(lines);
        next.add(line);
        return new ItemLore(next);
    }
}
