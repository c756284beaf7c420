/*
 * Reads and writes an item's lore lines and its player-head owner profile in item NBT, keeping
 * each lore line as a JSON string in the display compound's Lore list.
 */
package com.velvinex.adminpanel.util;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ItemNbt {
	private static final String DISPLAY = "display";
	private static final String LORE = "Lore";
	private static final String SKULL_OWNER = "SkullOwner";

	private ItemNbt() {
	}

	public static void setLore(ItemStack stack, List<Component> lines) {
		ListTag list = new ListTag();
		for (Component line : lines) {
			// Each component is turned into JSON text and wrapped as a string tag; an empty lines
			// list writes an empty Lore list.
			list.add(StringTag.m_129297_(Component.Serializer.m_130703_(line)));
		}
		stack.m_41698_(DISPLAY).m_128365_(LORE, list);
	}

	public static List<Component> getLore(ItemStack stack) {
		CompoundTag display = stack.m_41737_(DISPLAY);
		// 9 is the list tag type, 8 the string tag type
		if (display == null || !display.m_128425_(LORE, 9)) {
			// Items with no display compound or no Lore list give an immutable empty list.
			return List.of();
		}

		ListTag list = display.m_128437_(LORE, 8);
		List<Component> lines = new ArrayList<>(list.size());
		for (int i = 0; i < list.size(); ++i) {
			try {
				// Lines that parse to null are dropped as well as those that throw, so the result
				// can be shorter than the stored list.
				Component line = Component.Serializer.m_130701_(list.m_128778_(i));
				if (line != null) {
					lines.add(line);
				}
			} catch (RuntimeException ignored) {
				// malformed lore lines are skipped
			}
		}
		return lines;
	}

	public static void setSkullProfile(ItemStack stack, GameProfile profile) {
		// The profile is written into a fresh compound stored under SkullOwner on the item's tag.
		stack.m_41784_().m_128365_(SKULL_OWNER, NbtUtils.m_129230_(new CompoundTag(), profile));
	}
}
