// Stand-in for FTB Chunks' API entry point: the claimed-chunk manager.
package dev.ftb.mods.ftbchunks.api;

/** FTB Chunks' API. */
public final class FTBChunksAPI {
    private static final API API_INSTANCE = new API() {
        @Override
        public boolean isManagerLoaded() {
            return true;
        }

        @Override
        public ClaimedChunkManager getManager() {
            return ClaimedChunkManager.INSTANCE;
        }
    };

    private FTBChunksAPI() {
    }

    public static API api() {
        return API_INSTANCE;
    }

    /** The API's methods. */
    public interface API {
        boolean isManagerLoaded();

        ClaimedChunkManager getManager();
    }
}
