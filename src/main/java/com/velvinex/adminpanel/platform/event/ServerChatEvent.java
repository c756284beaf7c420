package com.velvinex.adminpanel.platform.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A player sent a chat line. Cancellable: a cancel blocks the line. */
public final class ServerChatEvent extends CancellableEvent {
    private final ServerPlayer player;
    private final String rawText;
    private final Component message;

    public ServerChatEvent(ServerPlayer player, String rawText, Component message) {
        this.player = player;
        this.rawText = rawText;
        this.message = message;
    }

    /** The sender. */
    public ServerPlayer getPlayer() {
        return player;
    }

    /** The text as typed. */
    public String getRawText() {
        return rawText;
    }

    /** The decorated message. */
    public Component getMessage() {
        return message;
    }
}
