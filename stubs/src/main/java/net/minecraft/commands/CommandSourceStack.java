// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permissions.
package net.minecraft.commands;

import host.Out;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** A command's source: a player or the console. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final String textName;
    private final PermissionSet permissions;
    private final CommandResultCallback callback;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, String textName,
                              PermissionSet permissions, CommandResultCallback callback) {
        this(server, player, textName, permissions, callback, false);
    }

    private CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, String textName,
                               PermissionSet permissions, CommandResultCallback callback, boolean silent) {
        this.silent = silent;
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
        // This is only ever the player, or null for the console; the game's command sources can be
        // any entity.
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
        return new CommandSourceStack(server, player, textName, permissions, callback, silent);
    }

    public CommandSourceStack withPermission(PermissionSet permissions) {
        return new CommandSourceStack(server, player, textName, permissions, callback, silent);
    }

    /** The same source, whose feedback and errors are not shown. */
    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, player, textName, permissions, callback, true);
    }

    /** Feedback to the source; with {@code broadcastToAdmins}, also "[Name: text]" to the other operators and the log. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (silent) return;
        Component text = message.get();
        sendSystemMessage(text);
        if (!broadcastToAdmins) return;
        // This is a plain literal, unlike the game's grey italic translated admin line.
        Component admin = Component.literal("[" + textName + ": " + text.getString() + "]");
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // No game rule is consulted here; the game sends this only while sendCommandFeedback
            // is on, and logs it only while logAdminCommands is on.
            if (p != player && server.getPlayerList().opLevel(p.getGameProfile()) > 0) p.sendSystemMessage(admin);
        }
        if (player != null) Out.line("[console] " + admin.getString());
    }

    /** An error shown to the source. */
    public void sendFailure(Component message) {
        // This is sent unstyled here; the game colours failure messages red.
        if (!silent) sendSystemMessage(message);
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) names.add(p.getGameProfile().name());
        return names;
    }

    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else Out.line("[console] " + message.getString());
    }
}
