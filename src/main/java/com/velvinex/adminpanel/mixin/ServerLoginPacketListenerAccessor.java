package com.velvinex.adminpanel.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.network.ServerLoginPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only accessor for the {@code authenticatedProfile} field of
 * {@link ServerLoginPacketListenerImpl} — the {@code GameProfile} held during login.
 */
@Mixin(ServerLoginPacketListenerImpl.class)
public interface ServerLoginPacketListenerAccessor {

    /**
     * This is a generated read-only getter that returns the field as held at call time.
     */
    @Accessor("authenticatedProfile")
    GameProfile arcadia$authenticatedProfile();
}
