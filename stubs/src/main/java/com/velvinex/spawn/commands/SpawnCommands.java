// Stand-in for Arcadia Spawn's SpawnCommands: the lobby screen it opens for a player.
package com.velvinex.spawn.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;

/** Opens the lobby menu. */
public final class SpawnCommands {
    private SpawnCommands() {
    }

    public static void openLobbyForPlayer(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> ChestMenu.sixRows(id, inv), Component.literal("Lobby")));
    }
}
