// Stand-in for FTB Teams' Team: one team (a player's own team, a server team or a party).
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

import net.minecraft.network.chat.Component;

/** A team. */
public final class Team {
    /** Host side: the kinds of team. */
    public enum Kind { PLAYER, SERVER, PARTY }

    private final UUID id;
    private final Component name;
    private final Kind kind;

    Team(UUID id, Component name, Kind kind) {
        this.id = id;
        this.name = name;
        this.kind = kind;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public boolean isPlayerTeam() {
        return kind == Kind.PLAYER;
    }

    public boolean isServerTeam() {
        return kind == Kind.SERVER;
    }

    public boolean isPartyTeam() {
        return kind == Kind.PARTY;
    }
}
