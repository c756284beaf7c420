// Stand-in for FTB Essentials' FTBEWorldData: the world's saved essentials data (here the warps), kept in the world folder.
package dev.ftb.mods.ftbessentials.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** The running server's data; {@link #markDirty} saves the warps to {@code ftbessentials-warps.json}. */
public final class FTBEWorldData {
    /** The data of the running server, or null while none runs. */
    public static FTBEWorldData instance;

    private final Path file;
    private final SavedTeleportManager warps = new SavedTeleportManager();

    public FTBEWorldData(MinecraftServer server) {
        file = server.getWorldPath(LevelResource.ROOT).resolve("ftbessentials-warps.json");
        try {
            if (Files.exists(file)) warps.read(JsonParser.parseString(Files.readString(file)).getAsJsonArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public SavedTeleportManager warpManager() {
        return warps;
    }

    public void markDirty() {
        JsonArray list = warps.write();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, list.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
