// Stand-in for The One Probe's Tools: mode checks and mod names.
package mcjty.theoneprobe;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import mcjty.theoneprobe.api.IProbeConfig;
import mcjty.theoneprobe.api.ProbeMode;

/** Probe helpers. */
public final class Tools {
    private Tools() {
    }

    /** Whether a part set to {@code cfg} shows in {@code mode}. */
    public static boolean show(ProbeMode mode, IProbeConfig.ConfigMode cfg) {
        return cfg == IProbeConfig.ConfigMode.NORMAL || (cfg == IProbeConfig.ConfigMode.EXTENDED && mode == ProbeMode.EXTENDED);
    }

    /** The name of the mod that registered the kind (its id's namespace). */
    public static String getModName(EntityType<?> type) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        String modId = id == null ? "minecraft" : id.getNamespace();
        return FabricLoader.getInstance().getModContainer(modId).map(m -> m.getMetadata().getName()).orElse(modId);
    }
}
