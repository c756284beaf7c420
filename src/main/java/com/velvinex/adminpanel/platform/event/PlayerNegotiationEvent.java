package com.velvinex.adminpanel.platform.event;

import com.mojang.authlib.GameProfile;

import java.util.concurrent.Future;

import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

/**
 * Fires during the login phase. Lets a module hold the login until asynchronous work it enqueues has completed.
 */
public final class PlayerNegotiationEvent {
    private final ServerLoginPacketListenerImpl handler;
    private final GameProfile profile;
    private final ServerLoginNetworking.LoginSynchronizer synchronizer;

    /** @param synchronizer the Fabric login synchronizer */
    public PlayerNegotiationEvent(ServerLoginPacketListenerImpl handler, GameProfile profile,
            ServerLoginNetworking.LoginSynchronizer synchronizer) {
        this.handler = handler;
        this.profile = profile;
        this.synchronizer = synchronizer;
    }

    /** The joining player's profile (id + name). */
    public GameProfile getProfile() {
        return profile;
    }

    /** The pending connection. */
    public ServerLoginPacketListenerImpl getConnection() {
        return handler;
    }

    /** Enqueue async work; the login waits until it completes. */
    public void enqueueWork(Future<?> work) {
        // Registers the future with Fabric's login synchronizer, which keeps this login pending
        // until the future completes. Listeners hand work over here instead of blocking the login
        // themselves.
        synchronizer.waitFor(work);
    }
}
