// Stand-in for Minecraft's StoredUserEntry: one entry of a stored user list (whitelist, ops).
package net.minecraft.server.players;

import com.google.gson.JsonObject;

import org.jetbrains.annotations.Nullable;

/** An entry keyed by its user. */
public abstract class StoredUserEntry<T> {
    @Nullable
    private final T user;

    public StoredUserEntry(@Nullable T user) {
        this.user = user;
    }

    @Nullable
    public T getUser() {
        return user;
    }

    /** Writes the entry's own fields next to the user's. */
    protected abstract void serialize(JsonObject json);
}
