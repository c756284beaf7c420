// Stand-in for the Fabric loader: finds the mods, gives the config folder, creates the entrypoints.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The loader: every {@code fabric.mod.json} on the class path is a mod, and so
 * is every entry of {@code host-mods.json} (the stand-ins of other mods). The
 * system property {@code host.absent} (comma-separated ids) hides stand-in mods;
 * {@code host.present} loads the entries marked {@code optIn};
 * {@code host.gameDir} sets the game folder (default {@code run}).
 */
public final class Loader implements FabricLoader {

    private static Loader instance;

    private record Mod(String id, String name, String version, JsonObject entrypoints) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Version getVersion() {
            return () -> version;
        }
    }

    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private final Path gameDir = Path.of(System.getProperty("host.gameDir", "run")).toAbsolutePath();

    private Loader() {
        Set<String> absent = new HashSet<>(Arrays.asList(System.getProperty("host.absent", "").split(",")));
        Set<String> present = new HashSet<>(Arrays.asList(System.getProperty("host.present", "").split(",")));
        for (String base : new String[]{"minecraft", "fabricloader", "fabric-api"}) {
            mods.put(base, new Mod(base, base, "stand-in", new JsonObject()));
        }
        for (JsonObject o : read("fabric.mod.json")) add(o);
        for (JsonObject list : read("host-mods.json")) {
            for (JsonElement e : list.getAsJsonArray("mods")) {
                JsonObject mod = e.getAsJsonObject();
                String id = mod.get("id").getAsString();
                // A mod marked "optIn" (it changes others' behaviour, e.g. the anticheat's modpack
                // profile) loads only when -Dhost.present names it.
                boolean wanted = !mod.has("optIn") || present.contains(id);
                if (wanted && !absent.contains(id)) add(mod);
            }
        }
    }

    private void add(JsonObject o) {
        String id = o.get("id").getAsString();
        mods.put(id, new Mod(id, o.has("name") ? o.get("name").getAsString() : id,
                o.has("version") ? o.get("version").getAsString() : "1.0.0",
                o.has("entrypoints") ? o.getAsJsonObject("entrypoints") : new JsonObject()));
    }

    private static List<JsonObject> read(String resource) {
        List<JsonObject> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = Loader.class.getClassLoader().getResources(resource);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    out.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public static synchronized Loader get() {
        if (instance == null) instance = new Loader();
        return instance;
    }

    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id) && !hiddenNow(id);
    }

    /** A stand-in mod hidden after boot by setting {@code host.absent} (tests of the absent path). */
    private static boolean hiddenNow(String id) {
        return Arrays.asList(System.getProperty("host.absent", "").split(",")).contains(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return hiddenNow(id) ? Optional.empty() : Optional.ofNullable(mods.get(id));
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return new ArrayList<>(mods.values());
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Creates the classes named under {@code key} in every mod's entrypoints. */
    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Mod mod : mods.values()) {
            if (!mod.entrypoints().has(key)) continue;
            for (JsonElement e : mod.entrypoints().getAsJsonArray(key)) {
                try {
                    out.add(type.cast(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Entrypoint " + e.getAsString(), ex);
                }
            }
        }
        return out;
    }
}
