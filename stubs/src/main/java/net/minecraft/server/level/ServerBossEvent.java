// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to a set of players; the host prints its changes.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import host.Out;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A server boss bar. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) Out.line("[bossbar " + player.getGameProfile().name() + "] " + name.getString());
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) Out.line("[bossbar " + player.getGameProfile().name() + "] removed");
    }

    public void removeAllPlayers() {
        for (ServerPlayer p : Set.copyOf(players)) removePlayer(p);
    }

    public Set<ServerPlayer> getPlayers() {
        return Set.copyOf(players);
    }
}
