// Stand-in for Minecraft's UserWhiteListEntry: one whitelisted player.
package net.minecraft.server.players;

import com.google.gson.JsonObject;

import java.util.UUID;

/** A whitelist entry. */
public class UserWhiteListEntry extends StoredUserEntry<NameAndId> {

    public UserWhiteListEntry(NameAndId user) {
        super(user);
    }

    UserWhiteListEntry(JsonObject json) {
        // A missing or malformed uuid throws here, whereas Minecraft's version gives a null user.
        this(new NameAndId(UUID.fromString(json.get("uuid").getAsString()), json.get("name").getAsString()));
    }

    @Override
    protected void serialize(JsonObject json) {
        json.addProperty("uuid", getUser().id().toString());
        json.addProperty("name", getUser().name());
    }
}
