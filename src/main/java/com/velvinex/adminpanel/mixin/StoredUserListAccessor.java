package com.velvinex.adminpanel.mixin;

import java.util.Map;

import net.minecraft.server.players.StoredUserList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for the private entries map of a {@link StoredUserList} (whitelist, operators), keyed
 * by the user's id string. AccessSync edits it in bulk and saves each list once per pass.
 */
@Mixin(StoredUserList.class)
public interface StoredUserListAccessor {

    @Accessor("map")
    Map<String, Object> arcadia$map();
}
