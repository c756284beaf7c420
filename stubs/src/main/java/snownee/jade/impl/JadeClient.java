// Stand-in for Jade's client side: loads the `jade` plugins, keeps their ray-trace callbacks and draws the tooltip of the crosshair target.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

import snownee.jade.api.Accessor;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.callback.JadeRayTraceCallback;

/**
 * Jade's client: at client start every {@code jade} entrypoint's plugin registers; the tooltip of a
 * crosshair target is built as an accessor, passed through the ray-trace callbacks, and shows the
 * final accessor's entity or block name.
 */
public final class JadeClient implements ClientModInitializer, IWailaClientRegistration {
    private record Callback(int priority, JadeRayTraceCallback callback) {}

    private static JadeClient instance;
    private final List<Callback> callbacks = new ArrayList<>();

    @Override
    public void onInitializeClient() {
        instance = this;
        for (IWailaPlugin plugin : FabricLoader.getInstance().getEntrypoints("jade", IWailaPlugin.class)) {
            plugin.registerClient(this);
        }
        host.Tooltips.register("jade", JadeClient::tooltip);
    }

    @Override
    public void addRayTraceCallback(int priority, JadeRayTraceCallback callback) {
        callbacks.add(new Callback(priority, callback));
        callbacks.sort(Comparator.comparingInt(Callback::priority));
    }

    @Override
    public BlockAccessor.Builder blockAccessor() {
        return new BlockBuilder();
    }

    @Override
    public EntityAccessor.Builder entityAccessor() {
        return new EntityBuilder();
    }

    /** The tooltip text for a crosshair target: the name of what the final accessor is about. */
    @Nullable
    public static String tooltip(HitResult hit) {
        Minecraft mc = Minecraft.getInstance();
        Accessor<?> original;
        if (hit instanceof EntityHitResult e) {
            // In this stub every accessor gets an empty server-data tag and counts as connected,
            // unlike Jade, which fills server data from what the server sends about the target.
            original = instance.entityAccessor().level(mc.level).player(mc.player).entity(e.getEntity()).hit(e)
                    .serverData(new CompoundTag()).serverConnected(true).showDetails(false).build();
        } else if (hit instanceof BlockHitResult b) {
            original = instance.blockAccessor().level(mc.level).player(mc.player).hit(b)
                    .blockState(mc.level.getBlockState(b.getBlockPos()))
                    .serverData(new CompoundTag()).serverConnected(true).showDetails(false).build();
        } else {
            return null;
        }
        Accessor<?> accessor = original;
        for (Callback c : instance.callbacks) accessor = c.callback().onRayTrace(hit, accessor, original);
        // In this stub the tooltip is only the target's name, unlike Jade, whose own tooltip also
        // shows further lines such as the mod the target comes from.
        if (accessor instanceof EntityAccessor e) return e.getEntity().getName().getString();
        if (accessor instanceof BlockAccessor b) return b.getBlock().getName().getString();
        return null;
    }

    private record EntityTarget(Level getLevel, Player getPlayer, CompoundTag getServerData, EntityHitResult getHitResult,
            boolean isServerConnected, boolean showDetails, Entity getEntity) implements EntityAccessor {}

    private record BlockTarget(Level getLevel, Player getPlayer, CompoundTag getServerData, BlockHitResult getHitResult,
            boolean isServerConnected, boolean showDetails, BlockState getBlockState) implements BlockAccessor {}

    private static final class EntityBuilder implements EntityAccessor.Builder {
        private Level level;
        private Player player;
        private CompoundTag data = new CompoundTag();
        private boolean connected;
        private boolean details;
        private EntityHitResult hit;
        private Entity entity;

        public EntityBuilder level(Level level) { this.level = level; return this; }
        public EntityBuilder player(Player player) { this.player = player; return this; }
        public EntityBuilder serverData(CompoundTag data) { this.data = data; return this; }
        public EntityBuilder serverConnected(boolean connected) { this.connected = connected; return this; }
        public EntityBuilder showDetails(boolean details) { this.details = details; return this; }
        public EntityBuilder hit(EntityHitResult hit) { this.hit = hit; return this; }
        public EntityBuilder entity(Entity entity) { this.entity = entity; return this; }

        public EntityAccessor build() {
            return new EntityTarget(level, player, data, hit, connected, details, entity);
        }
    }

    private static final class BlockBuilder implements BlockAccessor.Builder {
        private Level level;
        private Player player;
        private CompoundTag data = new CompoundTag();
        private boolean connected;
        private boolean details;
        private BlockHitResult hit;
        private BlockState state;

        public BlockBuilder level(Level level) { this.level = level; return this; }
        public BlockBuilder player(Player player) { this.player = player; return this; }
        public BlockBuilder serverData(CompoundTag data) { this.data = data; return this; }
        public BlockBuilder serverConnected(boolean connected) { this.connected = connected; return this; }
        public BlockBuilder showDetails(boolean details) { this.details = details; return this; }
        public BlockBuilder hit(BlockHitResult hit) { this.hit = hit; return this; }
        public BlockBuilder blockState(BlockState state) { this.state = state; return this; }

        public BlockAccessor build() {
            return new BlockTarget(level, player, data, hit, connected, details, state);
        }
    }
}
