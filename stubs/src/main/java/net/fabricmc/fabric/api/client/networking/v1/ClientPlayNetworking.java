// Stand-in for Fabric API's ClientPlayNetworking: the local client's receivers and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import host.LocalClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Play payloads on the local client; every payload crosses as bytes through its registered codec. */
public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** Registers the handler of a server-to-client type; false when one is already registered. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().get(type.id()) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \""
                    + type.id() + "\" for " + PayloadTypeRegistry.playS2C().direction());
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Removes the handler of a type and returns it, or null. */
    public static PlayPayloadHandler<?> unregisterGlobalReceiver(Identifier id) {
        return RECEIVERS.remove(id);
    }

    /** Whether the client is in a world whose server has a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return LocalClient.player() != null && ServerPlayNetworking.hasReceiver(type.id());
    }

    /** Sends a payload to the server, as the local client's player. */
    public static void send(CustomPacketPayload payload) {
        ServerPlayer player = LocalClient.player();
        if (player == null) throw new IllegalStateException("Cannot send packets when not in game!");
        if (PayloadTypeRegistry.playC2S().get(payload.type().id()) == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for "
                    + PayloadTypeRegistry.playC2S().direction());
        }
        ServerPlayNetworking.receive(player, payload);
    }

    /** Host side: whether the client registered a receiver for the type. */
    public static boolean hasReceiver(Identifier id) {
        return RECEIVERS.containsKey(id);
    }

    /** Host side: a payload from the server reaches the client receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        CustomPacketPayload decoded = travel(PayloadTypeRegistry.playS2C(), payload);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(decoded, new Context() { });
    }

    /**
     * Host side: the payload as the other side sees it: written with its registered codec to a
     * buffer and read back; bytes left over mean writer and reader disagree, as the game reports.
     */
    @SuppressWarnings("unchecked")
    public static CustomPacketPayload travel(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload) {
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) registry.get(payload.type().id()).codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        CustomPacketPayload decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Packet " + payload.type().id() + " was larger than I expected, found "
                    + buf.readableBytes() + " bytes extra whilst reading packet");
        }
        return decoded;
    }

    /** Handles one received payload. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** Where a payload came from (the client itself is not needed by the mod). */
    public interface Context {
    }
}
