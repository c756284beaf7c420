// Stand-in for ArcadiaBridge 1.0+ (com.velvinex.bridge.discord.DiscordBot): the bridge's Discord bot, never connected here.
package com.velvinex.bridge.discord;

import net.dv8tion.jda.api.entities.MessageEmbed;

/** The bot that posts the bridge's log to Discord. No Discord is reachable here, so it is never ready. */
public final class DiscordBot {

    public boolean isReady() {
        return false;
    }

    public void sendLog(MessageEmbed embed) {
        throw new IllegalStateException("The Discord bot is not connected");
    }
}
