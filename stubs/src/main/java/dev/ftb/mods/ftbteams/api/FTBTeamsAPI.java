// Stand-in for FTB Teams' API entry point: the team manager, which holds every team.
package dev.ftb.mods.ftbteams.api;

/** FTB Teams' API. */
public final class FTBTeamsAPI {
    private static final API API_INSTANCE = new API() {
        @Override
        public boolean isManagerLoaded() {
            return true;
        }

        @Override
        public TeamManager getManager() {
            return TeamManager.INSTANCE;
        }
    };

    private FTBTeamsAPI() {
    }

    public static API api() {
        return API_INSTANCE;
    }

    /** The API's methods. */
    public interface API {
        boolean isManagerLoaded();

        TeamManager getManager();
    }
}
