// Stand-in for ArcadiaGuard's GuardService: whether zone protection ignores a player.
package com.velvinex.arcadiaguard.guard;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/** Operators bypass the zones. */
public final class GuardService {
    public boolean shouldBypass(ServerPlayer player) {
        return Commands.LEVEL_GAMEMASTERS.check(player.permissions());
    }
}
