// Stand-in for Minecraft's SimpleSoundInstance: a sound with a pitch, here a GUI sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** A plain sound. */
public record SimpleSoundInstance(Identifier getIdentifier, float pitch) implements SoundInstance {

    /** A GUI sound (not placed in the world). */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.location(), pitch);
    }
}
