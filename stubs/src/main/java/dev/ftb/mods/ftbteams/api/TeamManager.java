// Stand-in for FTB Teams' TeamManager: the server's teams (player teams, server teams, parties).
package dev.ftb.mods.ftbteams.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;

/** Every team by id. */
public final class TeamManager {
    static final TeamManager INSTANCE = new TeamManager();

    private final Map<UUID, Team> teams = new LinkedHashMap<>();

    private TeamManager() {
    }

    public synchronized Collection<Team> getTeams() {
        return new ArrayList<>(teams.values());
    }

    /** Host side: creates a team of the given kind, as FTB Teams' commands do; returns it. */
    public synchronized Team createTeam(Team.Kind kind, UUID id, String name) {
        Team team = new Team(id, Component.literal(name), kind);
        teams.put(id, team);
        return team;
    }

    /** Host side: the manager. */
    public static TeamManager get() {
        return INSTANCE;
    }
}
