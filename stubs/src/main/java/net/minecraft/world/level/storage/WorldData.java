// Stand-in for Minecraft's WorldData: the saved world's settings (here its enabled features).
package net.minecraft.world.level.storage;

import net.minecraft.world.flag.FeatureFlagSet;

/** World settings. */
public class WorldData {
    /** A new world enables the vanilla feature set, which no stand-in item needs beyond. */
    public FeatureFlagSet enabledFeatures() {
        return FeatureFlagSet.of("vanilla");
    }
}
