// Stand-in for WTHIT's client side: loads the client plugins every mod's waila_plugins.json declares and draws the tooltip of the crosshair target.
package mcp.mobius.waila;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import mcp.mobius.waila.api.IBlockAccessor;
import mcp.mobius.waila.api.IBlockComponentProvider;
import mcp.mobius.waila.api.IClientRegistrar;
import mcp.mobius.waila.api.IEntityAccessor;
import mcp.mobius.waila.api.IEntityComponentProvider;
import mcp.mobius.waila.api.IPluginConfig;
import mcp.mobius.waila.api.ITargetRedirector;
import mcp.mobius.waila.api.IWailaClientPlugin;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * WTHIT's client: at client start, the {@code client} entrypoint of each plugin in every
 * {@code waila_plugins.json} registers. A crosshair target's query first goes through the entity
 * redirects, then the overrides, and the tooltip shows the name of what is left.
 */
public final class WailaClient implements ClientModInitializer, IClientRegistrar {
    private record Entry<P>(P provider, Class<?> type, int priority) {}

    private record Redirect(HitResult target) implements ITargetRedirector.Result {}

    private record EntityTarget(Entity getEntity, EntityHitResult getEntityHitResult, Level getLevel) implements IEntityAccessor {}

    private record BlockTarget(Level getLevel, BlockPos getPosition, BlockState getBlockState) implements IBlockAccessor {}

    private static final IPluginConfig CONFIG = new IPluginConfig() {};
    private static WailaClient instance;

    private final List<Entry<IEntityComponentProvider>> entityOverrides = new ArrayList<>();
    private final List<Entry<IEntityComponentProvider>> redirects = new ArrayList<>();
    private final List<Entry<IBlockComponentProvider>> blockOverrides = new ArrayList<>();

    @Override
    public void onInitializeClient() {
        instance = this;
        try {
            Enumeration<URL> files = WailaClient.class.getClassLoader().getResources("waila_plugins.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    JsonObject plugins = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> plugin : plugins.entrySet()) load(plugin.getValue().getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        host.Tooltips.register("wthit", WailaClient::tooltip);
    }

    private void load(JsonObject plugin) {
        JsonObject entrypoints = plugin.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has("client")) return;
        try {
            ((IWailaClientPlugin) Class.forName(entrypoints.get("client").getAsString()).getDeclaredConstructor()
                    .newInstance()).register(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("WTHIT plugin " + entrypoints.get("client"), e);
        }
    }

    @Override
    public <T> void override(IEntityComponentProvider provider, Class<T> clazz, int priority) {
        add(entityOverrides, new Entry<>(provider, clazz, priority));
    }

    @Override
    public <T> void redirect(IEntityComponentProvider provider, Class<T> clazz, int priority) {
        add(redirects, new Entry<>(provider, clazz, priority));
    }

    @Override
    public <T> void override(IBlockComponentProvider provider, Class<T> clazz, int priority) {
        add(blockOverrides, new Entry<>(provider, clazz, priority));
    }

    private static <P> void add(List<Entry<P>> list, Entry<P> entry) {
        list.add(entry);
        list.sort(Comparator.comparingInt(Entry::priority));
    }

    /** The tooltip text for a crosshair target. */
    @Nullable
    public static String tooltip(HitResult hit) {
        Level level = Minecraft.getInstance().level;
        if (hit instanceof BlockHitResult b) return instance.blockName(level, b.getBlockPos());
        if (!(hit instanceof EntityHitResult e)) return null;
        IEntityAccessor accessor = new EntityTarget(e.getEntity(), e, level);
        for (Entry<IEntityComponentProvider> r : instance.redirects) {
            if (!r.type().isInstance(e.getEntity())) continue;
            ITargetRedirector.Result result = r.provider().redirect(Redirect::new, accessor, CONFIG);
            if (result instanceof Redirect to && to.target() instanceof BlockHitResult b) return instance.blockName(level, b.getBlockPos());
            if (result instanceof Redirect to && to.target() instanceof EntityHitResult other) {
                accessor = new EntityTarget(other.getEntity(), other, level);
                break;
            }
        }
        Entity shown = accessor.getEntity();
        for (Entry<IEntityComponentProvider> o : instance.entityOverrides) {
            if (!o.type().isInstance(accessor.getEntity())) continue;
            Entity override = o.provider().getOverride(accessor, CONFIG);
            if (override != null) {
                shown = override;
                break;
            }
        }
        // The tooltip is only the target's name in this stub, whereas WTHIT also shows lines from
        // registered component providers, such as the mod name.
        return shown.getName().getString();
    }

    private String blockName(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        for (Entry<IBlockComponentProvider> o : blockOverrides) {
            if (!o.type().isInstance(state.getBlock())) continue;
            BlockState override = o.provider().getOverride(new BlockTarget(level, pos, state), CONFIG);
            if (override != null) {
                state = override;
                break;
            }
        }
        return state.getBlock().getName().getString();
    }
}
