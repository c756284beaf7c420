// Stand-in for Minecraft's UserBanListEntry: one banned player, with when, by whom, why and until when.
package net.minecraft.server.players;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** A ban entry; {@code expires} null means permanent. */
public class UserBanListEntry extends StoredUserEntry<NameAndId> {
    @Nullable
    private final Date created;
    private final String source;
    @Nullable
    private final Date expires;
    @Nullable
    private final String reason;

    public UserBanListEntry(NameAndId user, @Nullable Date created, @Nullable String source,
                            @Nullable Date expires, @Nullable String reason) {
        super(user);
        // A null creation time stays null here; Minecraft substitutes the current time.
        this.created = created;
        this.source = source == null ? "(Unknown)" : source;
        this.expires = expires;
        this.reason = reason;
    }

    UserBanListEntry(JsonObject json) {
        this(new NameAndId(UUID.fromString(json.get("uuid").getAsString()), json.get("name").getAsString()),
                json.has("created") ? new Date(json.get("created").getAsLong()) : null,
                json.has("source") ? json.get("source").getAsString() : null,
                json.has("expires") ? new Date(json.get("expires").getAsLong()) : null,
                json.has("reason") ? json.get("reason").getAsString() : null);
    }

    @Nullable
    public Date getCreated() {
        return created;
    }

    public String getSource() {
        return source;
    }

    @Nullable
    public Date getExpires() {
        return expires;
    }

    @Nullable
    public String getReason() {
        return reason;
    }

    /** Whether a temporary ban has run out. */
    public boolean hasExpired() {
        return expires != null && expires.before(new Date());
    }

    @Override
    protected void serialize(JsonObject json) {
        json.addProperty("uuid", getUser().id().toString());
        json.addProperty("name", getUser().name());
        // Dates are written as epoch milliseconds and left out when null, whereas Minecraft writes
        // formatted date strings and writes "forever" for a ban with no expiry.
        if (created != null) json.addProperty("created", created.getTime());
        json.addProperty("source", source);
        if (expires != null) json.addProperty("expires", expires.getTime());
        if (reason != null) json.addProperty("reason", reason);
    }
}
