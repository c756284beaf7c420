// Stand-in for Minecraft's UserWhiteList: the whitelist file.
package net.minecraft.server.players;

import com.google.gson.JsonObject;

import java.nio.file.Path;

/** The whitelist, keyed by player id. */
public class UserWhiteList extends StoredUserList<NameAndId, UserWhiteListEntry> {

    public UserWhiteList(Path file) {
        super(file);
    }

    public boolean isWhiteListed(NameAndId user) {
        return contains(user);
    }

    @Override
    protected String getKeyForUser(NameAndId user) {
        return user.id().toString();
    }

    @Override
    protected UserWhiteListEntry createEntry(JsonObject json) {
        return new UserWhiteListEntry(json);
    }
}
