// Stand-in for Fabric API's login-connection events.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

/** Login-phase callbacks. */
public final class ServerLoginConnectionEvents {
    /**
     * Only QUERY_START exists in this stub; Fabric API's class also has INIT and DISCONNECT.
     */
    public static final Event<QueryStart> QUERY_START = EventFactory.createArrayBacked(QueryStart.class,
            ls -> (h, srv, s, sync) -> { for (QueryStart l : ls) l.onLoginStart(h, srv, s, sync); });

    private ServerLoginConnectionEvents() {
    }

    @FunctionalInterface
    public interface QueryStart {
        void onLoginStart(ServerLoginPacketListenerImpl handler, MinecraftServer server, PacketSender sender,
                          ServerLoginNetworking.LoginSynchronizer synchronizer);
    }
}
