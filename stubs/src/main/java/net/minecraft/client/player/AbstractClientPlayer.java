// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, with its skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

/** A client-side player. */
public abstract class AbstractClientPlayer extends Player {

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** The default skin chosen from the UUID, as vanilla does for a profile without textures. */
    public PlayerSkin getSkin() {
        boolean slim = (getUUID().hashCode() & 1) == 1;
        return new PlayerSkin(Identifier.withDefaultNamespace(slim ? "entity/player/slim/alex" : "entity/player/wide/steve"),
                slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }
}
