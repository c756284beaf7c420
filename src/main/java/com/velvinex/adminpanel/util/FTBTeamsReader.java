package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

/**
 * Reads FTB Teams' teams (player teams, server teams and parties) through its public
 * API by reflection, so a missing or different FTB Teams only turns the reader off.
 */
public final class FTBTeamsReader {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** One team as the panel shows it. */
    public static final class Team {
        public final UUID id;
        public final String displayName;

        public Team(UUID id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }
    }

    /** Null until probed, then whether the API resolved. */
    private static volatile Boolean ready;
    private static Method api;
    private static Method managerLoaded;
    private static Method getManager;
    private static Method getTeams;
    private static Method teamId;
    private static Method teamName;
    private static Method isPlayer;
    private static Method isServer;
    private static Method isParty;

    private FTBTeamsReader() {
    }

    /** Whether FTB Teams is installed, its API matched and its team manager is loaded. */
    public static boolean isAvailable() {
        return Platform.isModLoaded("ftbteams") && resolve() && manager() != null;
    }

    private static synchronized boolean resolve() {
        if (ready != null) return ready;
        try {
            Class<?> apiClass = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
            Class<?> apiInner = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API");
            Class<?> manager = Class.forName("dev.ftb.mods.ftbteams.api.TeamManager");
            Class<?> team = Class.forName("dev.ftb.mods.ftbteams.api.Team");
            api = apiClass.getMethod("api");
            managerLoaded = apiInner.getMethod("isManagerLoaded");
            getManager = apiInner.getMethod("getManager");
            getTeams = manager.getMethod("getTeams");
            teamId = team.getMethod("getId");
            teamName = team.getMethod("getName");
            isPlayer = team.getMethod("isPlayerTeam");
            isServer = team.getMethod("isServerTeam");
            isParty = team.getMethod("isPartyTeam");
            ready = true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            LOGGER.warn("[AdminPanel] FTB Teams found but its API did not match; teams off ({})", e.toString());
            ready = false;
        }
        return ready;
    }

    private static Object manager() {
        try {
            Object instance = api.invoke(null);
            if (instance == null || !(Boolean) managerLoaded.invoke(instance)) return null;
            return getManager.invoke(instance);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static Iterable<Team> getPlayerTeams() {
        return teams(0);
    }

    public static Iterable<Team> getServerTeams() {
        return teams(1);
    }

    public static Iterable<Team> getParties() {
        return teams(2);
    }

    /** The teams of one kind (0 player, 1 server, 2 party); empty when FTB Teams cannot be read. */
    private static List<Team> teams(int which) {
        List<Team> out = new ArrayList<>();
        Object m = isAvailable() ? manager() : null;
        if (m == null) return out;
        // Read after isAvailable, which resolves the methods.
        Method kind = which == 0 ? isPlayer : which == 1 ? isServer : isParty;
        try {
            for (Object t : (Collection<?>) getTeams.invoke(m)) {
                if (!(Boolean) kind.invoke(t)) continue;
                Object name = teamName.invoke(t);
                out.add(new Team((UUID) teamId.invoke(t),
                        name instanceof Component c ? c.getString() : String.valueOf(name)));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.debug("[AdminPanel] Could not read FTB Teams", e);
        }
        return out;
    }
}
