// Stand-in for Minecraft's ClientboundContainerClosePacket: the server closed the menu with this id.
package net.minecraft.network.protocol.game;

/** Server-to-client: close the container screen. */
public class ClientboundContainerClosePacket {
    private final int containerId;

    public ClientboundContainerClosePacket(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }
}
