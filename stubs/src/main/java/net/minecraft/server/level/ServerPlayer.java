// Stand-in for Minecraft's ServerPlayer: a connected player; what it is sent is printed by the host.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import host.Out;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

/** A player on the server. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private ClientInformation clientInformation = new ClientInformation("en_us");

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public void sendSystemMessage(Component message) {
        Out.line("[to " + getGameProfile().name() + "] " + message.getString());
    }

    public PermissionSet permissions() {
        return LevelBasedPermissionSet.forLevel(PermissionLevel.byId(server.getPlayerList().opLevel(getGameProfile())));
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void updateOptions(ClientInformation information) {
        this.clientInformation = information;
    }
}
