// Stand-in for Fabric API's ClientPlayConnectionEvents: the client leaving a world.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** Client play connection lifecycle. */
public final class ClientPlayConnectionEvents {
    /**
     * This stub has only DISCONNECT, while Fabric's class also fires INIT and JOIN.
     */
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            ls -> (h, c) -> { for (Disconnect l : ls) l.onPlayDisconnect(h, c); });

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
