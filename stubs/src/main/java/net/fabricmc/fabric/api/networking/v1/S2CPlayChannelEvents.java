// Stand-in for Fabric API's S2CPlayChannelEvents: a client registered or unregistered play channels.
package net.fabricmc.fabric.api.networking.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Fired (on the network thread) when a client's {@code minecraft:register} payload names the channels it can receive. */
public final class S2CPlayChannelEvents {
    public static final Event<Register> REGISTER = EventFactory.createArrayBacked(Register.class,
            ls -> (h, s, srv, ids) -> { for (Register l : ls) l.onChannelRegister(h, s, srv, ids); });

    private S2CPlayChannelEvents() {
    }

    @FunctionalInterface
    public interface Register {
        void onChannelRegister(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server, List<Identifier> channels);
    }
}
