// Stand-in for The One Probe: loads the `theoneprobe` plugins, keeps their entity display overrides and draws the probe overlay of the crosshair target.
package mcjty.theoneprobe;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

import mcjty.theoneprobe.api.CompoundText;
import mcjty.theoneprobe.api.IEntityDisplayOverride;
import mcjty.theoneprobe.api.ILayoutStyle;
import mcjty.theoneprobe.api.IProbeInfo;
import mcjty.theoneprobe.api.IProgressStyle;
import mcjty.theoneprobe.api.ITheOneProbe;
import mcjty.theoneprobe.api.ProbeMode;
import mcjty.theoneprobe.api.TheOneProbePlugin;
import mcjty.theoneprobe.config.Config;

/**
 * TOP: at start every {@code theoneprobe} entrypoint registers. Probing an entity asks the display
 * overrides in turn; the first that returns true fills the overlay, else the standard info (icon,
 * name, health) does. The overlay is printed as its elements joined by {@code " | "}.
 */
public final class TheOneProbe implements ClientModInitializer, ITheOneProbe {
    private static TheOneProbe instance;
    private final List<IEntityDisplayOverride> overrides = new ArrayList<>();

    @Override
    public void onInitializeClient() {
        instance = this;
        for (TheOneProbePlugin plugin : FabricLoader.getInstance().getEntrypoints("theoneprobe", TheOneProbePlugin.class)) {
            plugin.register(this);
        }
        host.Tooltips.register("top", TheOneProbe::probe);
    }

    @Override
    public void registerEntityDisplayOverride(IEntityDisplayOverride override) {
        overrides.add(override);
    }

    /** The probe overlay of an entity target in normal mode. */
    @Nullable
    public static String probe(HitResult hit) {
        if (!(hit instanceof EntityHitResult e)) return null;
        Minecraft mc = Minecraft.getInstance();
        Entity entity = e.getEntity();
        ProbeInfo info = new ProbeInfo(new ArrayList<>());
        for (IEntityDisplayOverride o : instance.overrides) {
            if (o.overrideStandardInfo(ProbeMode.NORMAL, info, mc.player, entity.level(), entity, e::getLocation)) {
                return String.join(" | ", info.out);
            }
        }
        // Standard info: icon and name, then the health bar of a living entity.
        info.horizontal().entity(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())))
                .text(CompoundText.create().name(entity.getName()));
        if (entity instanceof LivingEntity living) {
            info.progress((int) living.getHealth(), (int) living.getMaxHealth(), info.defaultProgressStyle().lifeBar(true));
        }
        return String.join(" | ", info.out);
    }

    /** Overlay elements, flattened in the order they were added. */
    private record ProbeInfo(List<String> out) implements IProbeInfo, ILayoutStyle, IProgressStyle {
        public IProbeInfo horizontal() { return this; }
        public IProbeInfo horizontal(ILayoutStyle style) { return this; }
        public IProbeInfo vertical() { return this; }

        public IProbeInfo item(ItemStack stack) {
            out.add("[item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + "]");
            return this;
        }

        public IProbeInfo entity(String entityId) {
            out.add("[entity " + entityId + "]");
            return this;
        }

        public IProbeInfo text(CompoundText text) {
            out.add(text.toString());
            return this;
        }

        public IProbeInfo progress(int current, int max, IProgressStyle style) {
            out.add(current + "/" + max);
            return this;
        }

        public ILayoutStyle defaultLayoutStyle() { return this; }
        public IProgressStyle defaultProgressStyle() { return this; }
        public ILayoutStyle alignment(mcjty.theoneprobe.api.ElementAlignment alignment) { return this; }
        public IProgressStyle lifeBar(boolean lifeBar) { return this; }
        public IProgressStyle armorBar(boolean armorBar) { return this; }
        public IProgressStyle showText(boolean showText) { return this; }
        public IProgressStyle width(int width) { return this; }
        public IProgressStyle height(int height) { return this; }
    }
}
