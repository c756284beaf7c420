// Stand-in for the maker's library (com.velvinex.lib): this server's identity on the network.
package com.velvinex.lib;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The server id, read once from {@code config/arcadia/server.json} ({@code {"serverId": "lobby"}});
 * {@code server1} when the file or the field is missing.
 */
public final class ServerContext {

    public static final String SERVER_ID = readServerId();

    private ServerContext() {
    }

    private static String readServerId() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("arcadia/server.json");
        try {
            if (Files.exists(file)) {
                JsonObject o = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                if (o.has("serverId") && !o.get("serverId").getAsString().isBlank()) {
                    return o.get("serverId").getAsString().trim();
                }
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable file leaves the default id.
        }
        return "server1";
    }
}
