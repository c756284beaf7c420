// Stand-in for Minecraft's ServerCommonPacketListenerImpl: what every server-side connection handles (payloads, packs, ping).
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundResourcePackPacket;
import net.minecraft.network.protocol.common.custom.BrandPayload;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/** The packets every phase of a connection handles. */
public abstract class ServerCommonPacketListenerImpl {
    protected final MinecraftServer server;
    /** Round-trip time in ms, as the keep-alive measures it. */
    private int latency;
    @Nullable
    private String clientBrand;
    @Nullable
    private ServerboundResourcePackPacket.Action packStatus;

    protected ServerCommonPacketListenerImpl(MinecraftServer server) {
        this.server = server;
    }

    public int latency() {
        return latency;
    }

    /** Keeps the brand a client declares; other payloads have no vanilla handler. */
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        if (packet.payload() instanceof BrandPayload brand) clientBrand = brand.brand();
    }

    /** Keeps the latest state of the server resource pack. */
    public void handleResourcePackResponse(ServerboundResourcePackPacket packet) {
        packStatus = packet.action();
    }

    @Nullable
    public ServerboundResourcePackPacket.Action packStatus() {
        return packStatus;
    }
}
