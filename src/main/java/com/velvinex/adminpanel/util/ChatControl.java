package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Server-wide chat lock. The lock is read from {@code chat-control.json} ({@code {"locked": true}})
 * under the mod's config folder; staff who may open the panel keep talking while it is on.
 */
public final class ChatControl {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static long readStamp = Long.MIN_VALUE;
    private static boolean locked;

    private ChatControl() {
    }

    /** Whether {@code player}'s chat is blocked by the lock. */
    public static boolean shouldBlock(ServerPlayer player) {
        return isLocked() && !AdminPermissions.OPEN.check(player);
    }

    /** Whether the lock is on; the file is re-read only when it changed. */
    public static synchronized boolean isLocked() {
        Path file = Platform.configDir().resolve("arcadia/arcadiaadminpanel/chat-control.json");
        try {
            long stamp = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : -1L;
            if (stamp != readStamp) {
                readStamp = stamp;
                locked = false;
                if (stamp >= 0) {
                    JsonObject o = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                    locked = o.has("locked") && o.get("locked").getAsBoolean();
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[AdminPanel] Could not read {}", file, e);
        }
        return locked;
    }
}
