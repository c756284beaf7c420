// Stand-in for the maker's library (com.velvinex.lib): players' grades, read from config/arcadia/grades.json.
package com.velvinex.lib.permissions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** A player's grade (rank), from a {@code {"name": "grade"}} file under the config folder. */
public final class PermissionService {

    private PermissionService() {
    }

    @Nullable
    public static String getGrade(ServerPlayer player) {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("arcadia/grades.json");
        if (!Files.exists(file)) return null;
        try {
            JsonObject grades = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            String name = player.getName().getString();
            return grades.has(name) ? grades.get(name).getAsString() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
