// Stand-in for the maker's library (com.velvinex.lib): titles and action bars, printed by the host.
package com.velvinex.lib.text;

import host.Out;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Sends titles and action-bar lines to one player. */
public final class MessageHelper {

    private MessageHelper() {
    }

    public static void sendTitle(ServerPlayer player, Component title, @Nullable Component subtitle,
                                 int fadeIn, int stay, int fadeOut) {
        Out.line("[title " + player.getGameProfile().name() + "] " + title.getString()
                + (subtitle == null ? "" : " | " + subtitle.getString()));
    }

    public static void sendActionBar(ServerPlayer player, Component text) {
        Out.line("[actionbar " + player.getGameProfile().name() + "] " + text.getString());
    }
}
