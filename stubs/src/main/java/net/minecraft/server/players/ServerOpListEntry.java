// Stand-in for Minecraft's ServerOpListEntry: an operator with a level and the player-limit bypass.
package net.minecraft.server.players;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;

/** An operator entry. */
public class ServerOpListEntry extends StoredUserEntry<NameAndId> {
    private final LevelBasedPermissionSet permissions;
    private final boolean bypassesPlayerLimit;

    public ServerOpListEntry(NameAndId user, LevelBasedPermissionSet permissions, boolean bypassesPlayerLimit) {
        super(user);
        this.permissions = permissions;
        this.bypassesPlayerLimit = bypassesPlayerLimit;
    }

    ServerOpListEntry(JsonObject json) {
        // In this stub a missing field or a malformed uuid throws, whereas vanilla defaults the
        // level to 0 and the bypass flag to false.
        this(new NameAndId(UUID.fromString(json.get("uuid").getAsString()), json.get("name").getAsString()),
                LevelBasedPermissionSet.forLevel(PermissionLevel.byId(json.get("level").getAsInt())),
                json.get("bypassesPlayerLimit").getAsBoolean());
    }

    public LevelBasedPermissionSet permissions() {
        return permissions;
    }

    public boolean getBypassesPlayerLimit() {
        return bypassesPlayerLimit;
    }

    @Override
    protected void serialize(JsonObject json) {
        json.addProperty("uuid", getUser().id().toString());
        json.addProperty("name", getUser().name());
        json.addProperty("level", permissions.level().id());
        json.addProperty("bypassesPlayerLimit", bypassesPlayerLimit);
    }
}
