// Stand-in for Minecraft's UserNameToIdResolver: the server's name cache of players that have joined.
package net.minecraft.server.players;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Names and ids of players seen by this server. */
public class UserNameToIdResolver {
    private final Map<String, NameAndId> byName = new ConcurrentHashMap<>();
    private final Map<UUID, NameAndId> byId = new ConcurrentHashMap<>();

    /** Remembers a player (on join). */
    public void add(NameAndId user) {
        byName.put(user.name().toLowerCase(Locale.ROOT), user);
        byId.put(user.id(), user);
    }

    /** By name, ignoring case. */
    public Optional<NameAndId> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public Optional<NameAndId> get(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }
}
