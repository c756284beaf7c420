package com.velvinex.adminpanel.mixin;

import net.minecraft.server.players.StoredUserEntry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for {@link StoredUserEntry#getUser()}, the user a whitelist or operator entry holds.
 * AccessSync reads it through this rather than by reflection on the Mojang name, which does not
 * exist under the names a Fabric production runtime uses.
 */
@Mixin(StoredUserEntry.class)
public interface StoredUserEntryAccessor {

    @Invoker("getUser")
    Object arcadia$getUser();
}
