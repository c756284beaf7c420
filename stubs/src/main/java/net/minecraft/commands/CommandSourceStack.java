// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permissions.
package net.minecraft.commands;

import host.Out;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** A command's source: a player or the console. */
public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final String textName;
    private final PermissionSet permissions;
    private final CommandResultCallback callback;

    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, String textName,
                              PermissionSet permissions, CommandResultCallback callback) {
        this.server = server;
        this.player = player;
        this.textName = textName;
        this.permissions = permissions;
        this.callback = callback;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public Entity getEntity() {
        return player;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    public String getTextName() {
        return textName;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public CommandResultCallback callback() {
        return callback;
    }

    public CommandSourceStack withCallback(CommandResultCallback callback) {
        return new CommandSourceStack(server, player, textName, permissions, callback);
    }

    public CommandSourceStack withPermission(PermissionSet permissions) {
        return new CommandSourceStack(server, player, textName, permissions, callback);
    }

    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else Out.line("[console] " + message.getString());
    }
}
