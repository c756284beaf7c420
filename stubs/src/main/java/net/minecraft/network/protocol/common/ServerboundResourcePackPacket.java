// Stand-in for Minecraft's ServerboundResourcePackPacket: the client's answer to a server resource pack.
package net.minecraft.network.protocol.common;

import java.util.UUID;

/** What became of a server resource pack on the client. */
public record ServerboundResourcePackPacket(UUID id, Action action) {

    /** The pack's states, as vanilla names them. */
    public enum Action {
        SUCCESSFULLY_LOADED, DECLINED, FAILED_DOWNLOAD, ACCEPTED, DOWNLOADED, INVALID_URL, FAILED_RELOAD, DISCARDED
    }
}
