// Stand-in for ArcadiaBridge 1.0+'s entry point: the network ban it enforces when a player joins.
package com.velvinex.bridge;

import com.velvinex.bridge.data.Models;

import java.util.Date;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.chat.Component;

/**
 * Refuses a player the bridge holds an active ban for, with the ban's reason: the bridge replaces the
 * server's own ban list, so its bans are enforced here.
 */
public final class BridgeMod implements ModInitializer {

    @Override
    public void onInitialize() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            for (Models.Sanction ban : Bridge.get().repository().active(System.currentTimeMillis())) {
                if (ban.type() != Models.SanctionType.BAN || !ban.uuid().equals(handler.player.getUUID())) continue;
                handler.disconnect(Component.literal("You are banned from this network. Reason: " + ban.reason()
                        + (ban.expiresAt() > 0 ? " (until " + new Date(ban.expiresAt()) + ")" : "")));
                return;
            }
        });
    }
}
