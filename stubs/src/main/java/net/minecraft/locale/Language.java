// Stand-in for Minecraft's Language: the loaded translations (the client's language over en_us) of every mod's assets.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Translation table: {@code assets/<mod id>/lang/<code>.json} of every loaded mod, over en_us for the keys it lacks. */
public final class Language {
    private static Language instance;

    private final Map<String, String> table = new HashMap<>();

    private Language(String code) {
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            read("assets/" + mod.getMetadata().getId() + "/lang/en_us.json");
            if (!code.equals("en_us")) read("assets/" + mod.getMetadata().getId() + "/lang/" + code + ".json");
        }
    }

    private void read(String path) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return;
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) table.put(e.getKey(), e.getValue().getAsString());
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language("en_us");
        return instance;
    }

    /** The client selected the language {@code code} (e.g. fr_fr): its translations, en_us for the keys it lacks, are now the ones in use. */
    public static synchronized void select(String code) {
        instance = new Language(code);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    /** Left-to-right text only: the visual order is the logical order. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return FormattedCharSequence.forward(text.getString());
    }
}
