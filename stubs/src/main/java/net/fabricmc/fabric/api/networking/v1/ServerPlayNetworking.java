// Stand-in for Fabric API's ServerPlayNetworking: server receivers and sending to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import host.LocalClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Play payloads on the server. Only the local client (the first player to join) has the mod, so
 * only it can receive; a payload sent to it travels through its codec to the client receivers.
 */
public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** Registers the handler of a client-to-server type; false when one is already registered. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().get(type.id()) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \""
                    + type.id() + "\" for " + PayloadTypeRegistry.playC2S().direction());
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Whether the player's client declared a receiver for the type: the local client's registered receivers. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return LocalClient.isLocal(player) && ClientPlayNetworking.hasReceiver(type.id());
    }

    /** Sends a payload to the player's client; a client without the mod ignores it. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (PayloadTypeRegistry.playS2C().get(payload.type().id()) == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for "
                    + PayloadTypeRegistry.playS2C().direction());
        }
        if (LocalClient.isLocal(player)) ClientPlayNetworking.receive(payload);
    }

    /** Host side: a payload from the local client reaches the server receiver with its player. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = ClientPlayNetworking.travel(PayloadTypeRegistry.playC2S(), payload);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(decoded, () -> player);
    }

    /** Host side: whether the server registered a receiver for the type. */
    public static boolean hasReceiver(Identifier id) {
        return RECEIVERS.containsKey(id);
    }

    /** Handles one received payload. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** Where a payload came from. */
    public interface Context {
        @Nullable
        ServerPlayer player();
    }
}
