// Stand-in for Minecraft's NameAndId: the id and name a whitelist or operator entry stores.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

/** A player's id and name, as the stored user lists keep them. */
public record NameAndId(UUID id, String name) {

    public NameAndId(GameProfile profile) {
        this(profile.id(), profile.name());
    }
}
