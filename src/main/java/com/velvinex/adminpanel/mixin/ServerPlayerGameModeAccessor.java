package com.velvinex.adminpanel.mixin;

import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes ServerPlayerGameMode.isDestroyingBlock for the dig-state snapshot
 * taken after a player action is handled.
 */
@Mixin(ServerPlayerGameMode.class)
public interface ServerPlayerGameModeAccessor {
    /**
     * Read-only getter, used on the main thread after handlePlayerAction returns.
     */
    @Accessor("isDestroyingBlock")
    boolean arcadia$isDestroyingBlock();
}
