// Stand-in for Minecraft's SoundInstance: one sound the client plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** A sound to play. */
public interface SoundInstance {
    Identifier getIdentifier();
}
