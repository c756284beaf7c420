// Stand-in for Fabric API's KeyMappingHelper: adds a mod's key mapping to the game's controls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/** Registration of mod key mappings. */
public final class KeyMappingHelper {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (REGISTERED.stream().anyMatch(m -> m.getName().equals(mapping.getName()))) {
            throw new IllegalArgumentException("Key mapping already registered: " + mapping.getName());
        }
        REGISTERED.add(mapping);
        return mapping;
    }
}
