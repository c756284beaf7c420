// Stand-in for Fabric Loader's FabricLoader: mods present, config folder and entrypoints.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/** The loader. */
public interface FabricLoader {

    static FabricLoader getInstance() {
        return host.Loader.get();
    }

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    Path getConfigDir();

    <T> List<T> getEntrypoints(String key, Class<T> type);
}
