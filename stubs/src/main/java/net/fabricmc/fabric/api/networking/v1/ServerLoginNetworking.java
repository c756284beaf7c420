// Stand-in for Fabric API's login networking: the synchronizer that holds a login for pending work.
package net.fabricmc.fabric.api.networking.v1;

import java.util.concurrent.Future;

/** Login-phase networking. */
public final class ServerLoginNetworking {

    private ServerLoginNetworking() {
    }

    /** Keeps a login waiting until the handed work completes. */
    @FunctionalInterface
    public interface LoginSynchronizer {
        void waitFor(Future<?> future);
    }
}
