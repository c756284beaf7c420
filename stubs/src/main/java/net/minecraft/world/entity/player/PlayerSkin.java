// Stand-in for Minecraft's PlayerSkin: the texture and arm model a player is drawn with.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

/** A skin: body texture and model. */
public record PlayerSkin(Identifier texture, Model model) {

    /** Arm width of the skin. */
    public enum Model {
        SLIM,
        WIDE
    }
}
