package com.velvinex.adminpanel.util;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

/** Player heads for menus, one per player and name, built once and handed out as copies. */
public final class SkullCache {

    private static final Map<String, ItemStack> HEADS = new ConcurrentHashMap<>();

    private SkullCache() {
    }

    /** A player head showing {@code uuid}'s skin (a fresh copy each call). */
    public static ItemStack createSkull(UUID uuid, String name) {
        return HEADS.computeIfAbsent(uuid + "|" + name, k -> {
            ItemStack head = new ItemStack(Items.PLAYER_HEAD);
            head.set(DataComponents.PROFILE, ResolvableProfile.createResolved(new GameProfile(uuid, name)));
            return head;
        }).copy();
    }
}
