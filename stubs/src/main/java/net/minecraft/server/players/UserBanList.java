// Stand-in for Minecraft's UserBanList: the banned-players file; an expired ban no longer counts.
package net.minecraft.server.players;

import com.google.gson.JsonObject;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/** Banned players, keyed by player id. */
public class UserBanList extends StoredUserList<NameAndId, UserBanListEntry> {

    public UserBanList(Path file) {
        super(file);
    }

    public boolean isBanned(NameAndId user) {
        return get(user) != null;
    }

    /** The entry, or null when there is none or it has expired (an expired one is dropped). */
    @Override
    @Nullable
    public UserBanListEntry get(NameAndId user) {
        UserBanListEntry entry = super.get(user);
        if (entry != null && entry.hasExpired()) {
            remove(user);
            return null;
        }
        return entry;
    }

    @Override
    protected String getKeyForUser(NameAndId user) {
        return user.id().toString();
    }

    @Override
    protected UserBanListEntry createEntry(JsonObject json) {
        return new UserBanListEntry(json);
    }
}
