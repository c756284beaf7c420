// Stand-in for Minecraft's ServerOpList: the operators file.
package net.minecraft.server.players;

import com.google.gson.JsonObject;

import java.nio.file.Path;

/** The operators, keyed by player id. */
public class ServerOpList extends StoredUserList<NameAndId, ServerOpListEntry> {

    public ServerOpList(Path file) {
        super(file);
    }

    @Override
    protected String getKeyForUser(NameAndId user) {
        return user.id().toString();
    }

    @Override
    protected ServerOpListEntry createEntry(JsonObject json) {
        return new ServerOpListEntry(json);
    }
}
