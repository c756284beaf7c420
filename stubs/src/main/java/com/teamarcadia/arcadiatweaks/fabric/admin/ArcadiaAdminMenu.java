// Stand-in for Arcadia Tweaks' (Fabric build) admin menu.
package com.teamarcadia.arcadiatweaks.fabric.admin;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;

/** Opens the tweaks admin menu. */
public final class ArcadiaAdminMenu {
    private ArcadiaAdminMenu() {
    }

    public static void open(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> ChestMenu.sixRows(id, inv), Component.literal("Arcadia Tweaks")));
    }
}
