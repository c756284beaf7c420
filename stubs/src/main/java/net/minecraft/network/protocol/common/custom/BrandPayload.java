// Stand-in for Minecraft's BrandPayload: the client's brand ("vanilla", "fabric"…) on minecraft:brand.
package net.minecraft.network.protocol.common.custom;

/** The brand a client declares. */
public record BrandPayload(String brand) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BrandPayload> TYPE = CustomPacketPayload.createType("brand");

    @Override
    public CustomPacketPayload.Type<BrandPayload> type() {
        return TYPE;
    }
}
