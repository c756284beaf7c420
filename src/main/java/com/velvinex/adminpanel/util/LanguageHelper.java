package com.velvinex.adminpanel.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Server-side translations in English and French, read from
 * {@code data/arcadiaadminpanel/lang/<lang>.json}. A viewer whose client
 * language starts with "fr" reads French; a key missing in French falls back
 * to English, and a key missing in both comes back as the key itself.
 */
public final class LanguageHelper {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<String, Map<String, String>> LANGS = new HashMap<>();

    private LanguageHelper() {
    }

    /** The text of {@code key} in the viewer's language (English for null). */
    public static String getText(String key, @Nullable ServerPlayer viewer) {
        String lang = viewer == null || viewer.clientInformation() == null ? null
                : viewer.clientInformation().language();
        return getText(key, lang != null && lang.startsWith("fr") ? "fr" : "en");
    }

    /** The text of {@code key} in {@code lang} ("en" or "fr"). */
    public static String getText(String key, String lang) {
        String text = table(lang).get(key);
        if (text == null && !"en".equals(lang)) text = table("en").get(key);
        return text != null ? text : key;
    }

    private static synchronized Map<String, String> table(String lang) {
        return LANGS.computeIfAbsent(lang, l -> {
            Map<String, String> map = new HashMap<>();
            try (InputStream in = LanguageHelper.class.getResourceAsStream("/data/arcadiaadminpanel/lang/" + l + ".json")) {
                if (in != null) {
                    JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    o.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (Exception e) {
                LOGGER.error("[AdminPanel] Could not read language {}", l, e);
            }
            return map;
        });
    }
}
