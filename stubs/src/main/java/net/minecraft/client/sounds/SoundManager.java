// Stand-in for Minecraft's SoundManager: plays client sounds (the host keeps the ids played).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

/** The client's sound output. */
public class SoundManager {
    private final List<String> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound.getIdentifier().toString());
    }

    /** Host side: the sounds played so far, oldest first. */
    public List<String> played() {
        return List.copyOf(played);
    }
}
