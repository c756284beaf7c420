package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.CurrentServer;
import com.velvinex.adminpanel.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/**
 * Finds FTB Chunks' saved claims: one {@code <team UUID>.snbt} file per team in the
 * world's {@code ftbchunks} folder. Read as files, so no FTB Chunks class is needed.
 */
public final class FTBChunksReader {

    private static final LevelResource FTBCHUNKS = new LevelResource("ftbchunks");

    private FTBChunksReader() {
    }

    /** Whether FTB Chunks is installed. */
    public static boolean isAvailable() {
        return Platform.isModLoaded("ftbchunks");
    }

    /** The folder of the team claim files, or null without a running server or before anything was claimed. */
    @Nullable
    public static Path getBasePath() {
        MinecraftServer server = CurrentServer.get();
        if (server == null) return null;
        Path dir = server.getWorldPath(FTBCHUNKS);
        return Files.isDirectory(dir) ? dir : null;
    }
}
