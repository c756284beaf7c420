// Stand-in for Minecraft's ResolvableProfile: the player profile a head item shows.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

/** A head's profile. */
public final class ResolvableProfile {
    private final GameProfile profile;

    private ResolvableProfile(GameProfile profile) {
        this.profile = profile;
    }

    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile);
    }
}
