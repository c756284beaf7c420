// Stand-in for Minecraft's ServerLoginPacketListenerImpl: a connection in the login phase.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

/** The login-phase connection; its profile is private, as in the game. */
public class ServerLoginPacketListenerImpl {
    private final GameProfile authenticatedProfile;

    public ServerLoginPacketListenerImpl(GameProfile profile) {
        this.authenticatedProfile = profile;
    }
}
