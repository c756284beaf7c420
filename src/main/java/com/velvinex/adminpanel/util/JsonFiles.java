package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Small JSON files under the mod's config folder, read with Gson and written through a sibling
 * temp file and {@link SafeFiles#replace}, as the other stores do.
 */
final class JsonFiles {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private JsonFiles() {
    }

    /** {@code arcadia/arcadiaadminpanel/<name>} under the config folder. */
    static Path file(String name) {
        return Platform.configDir().resolve("arcadia/arcadiaadminpanel/" + name);
    }

    /** The file's content, or null when it is missing or unreadable (logged). */
    @Nullable
    static <T> T read(String name, Type type) {
        Path f = file(name);
        if (!Files.exists(f)) {
            return null;
        }
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, type);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[AdminPanel] Could not read {}", f, e);
            return null;
        }
    }

    /** Writes {@code value}; a failure is logged and the previous file stays. */
    static void write(String name, Object value) {
        Path f = file(name);
        try {
            Files.createDirectories(f.getParent());
            Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(value, w);
            }
            SafeFiles.replace(tmp, f);
        } catch (IOException e) {
            LOGGER.warn("[AdminPanel] Could not write {}", f, e);
        }
    }
}
