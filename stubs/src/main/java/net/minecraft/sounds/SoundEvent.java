// Stand-in for Minecraft's SoundEvent: a sound id (what a client would play).
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** A sound, known by its id. */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {

    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }
}
