package com.velvinex.adminpanel.platform;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Thin wrapper on the Fabric loader: which mods are present, their names and
 * versions, and the config folder.
 */
public final class Platform {

    private Platform() {
    }

    /** Whether a mod with this id is loaded. */
    public static boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    /** The game's config folder. */
    public static Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    /** Ids of every loaded mod. */
    public static Iterable<String> modIds() {
        List<String> ids = new ArrayList<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            ids.add(mod.getMetadata().getId());
        }
        return ids;
    }

    /** The display name of a mod, or the id itself when the mod is absent. */
    public static String modName(String modId) {
        return FabricLoader.getInstance().getModContainer(modId)
                .map(c -> c.getMetadata().getName()).orElse(modId);
    }

    /** The version of a mod, or an empty string when the mod is absent. */
    public static String modVersion(String modId) {
        return FabricLoader.getInstance().getModContainer(modId)
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("");
    }
}
