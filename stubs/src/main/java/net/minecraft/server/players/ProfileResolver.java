// Stand-in for Minecraft's ProfileResolver: finds a game profile (with its skin) by name through the profile service.
package net.minecraft.server.players;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Asks the profile service at {@code baseUrl} in Mojang's two steps: the name to an id
 * ({@code /users/profiles/minecraft/NAME}), then the id to the signed profile
 * ({@code /session/minecraft/profile/ID?unsigned=false}). No address is built in: the host reads
 * it from the setting {@code host.profileService}.
 */
public class ProfileResolver {
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    @Nullable
    private final String baseUrl;

    public ProfileResolver(@Nullable String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The profile of that account name; empty when the service knows no such name. Blocks; throws when the service fails. */
    public Optional<GameProfile> fetchByName(String name) {
        if (baseUrl == null || baseUrl.isBlank()) throw new IllegalStateException("No profile service configured");
        JsonObject idAnswer = get("/users/profiles/minecraft/" + name);
        if (idAnswer == null) return Optional.empty();
        String id = idAnswer.get("id").getAsString();
        JsonObject profile = get("/session/minecraft/profile/" + id + "?unsigned=false");
        if (profile == null) return Optional.empty();
        GameProfile out = new GameProfile(parseId(profile.get("id").getAsString()), profile.get("name").getAsString());
        if (profile.has("properties")) {
            for (JsonElement e : profile.getAsJsonArray("properties")) {
                JsonObject p = e.getAsJsonObject();
                out.properties().put(p.get("name").getAsString(), new Property(p.get("name").getAsString(),
                        p.get("value").getAsString(), p.has("signature") ? p.get("signature").getAsString() : null));
            }
        }
        return Optional.of(out);
    }

    /** The JSON answer, or null for "not found" (204 or 404). */
    @Nullable
    private JsonObject get(String path) {
        try {
            HttpResponse<String> res = http.send(HttpRequest.newBuilder(URI.create(baseUrl + path))
                    .timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.ofString());
            if (res.statusCode() == 204 || res.statusCode() == 404) return null;
            if (res.statusCode() != 200) throw new IOException("Profile service answered " + res.statusCode());
            return JsonParser.parseString(res.body()).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Mojang's ids come without dashes. */
    private static UUID parseId(String id) {
        String hex = id.replace("-", "");
        return new UUID(Long.parseUnsignedLong(hex.substring(0, 16), 16), Long.parseUnsignedLong(hex.substring(16), 16));
    }
}
