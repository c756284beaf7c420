// Stand-in for PlayerSync's VanillaSync: each player's saved inventory, restored on join, saved on leave and on request.
package vip.fubuki.playersync.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import vip.fubuki.playersync.config.JdbcConfig;

/**
 * The "database" is a map of saved inventories by player, one per server. A player PlayerSync holds
 * carries the {@code player_synced} tag; untagged players are neither saved nor restored.
 */
public final class VanillaSync {
    /** The tag PlayerSync puts on a player once their inventory is restored. */
    public static final String SYNCED_TAG = "player_synced";
    /** Players (string UUIDs) whose join-time restore has not finished. */
    public static final Set<String> syncNotCompletedPlayer = ConcurrentHashMap.newKeySet();

    /** One saved inventory and the label of the save that wrote it. */
    public record Saved(String label, List<ItemStack> items) {}

    private static final Map<MinecraftServer, Map<UUID, Saved>> SAVED = new WeakHashMap<>();

    private VanillaSync() {
    }

    /** Whether the ReviveMe mod holds the player fallen (ReviveMe is not among the stand-ins). */
    public static boolean isReviveMeFallen(Player player) {
        return FabricLoader.getInstance().isModLoaded("reviveme") && player.isDeadOrDying();
    }

    /** Saves the player's inventory now, tagged with {@code label}; skipped for untagged players. */
    public static void snapshotAndQueueSave(Player player, String label) {
        if (!JdbcConfig.SYNC_INVENTORY.get() || !player.entityTags().contains(SYNCED_TAG)) return;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) items.add(player.getInventory().getItem(i).copy());
        of(player.level().getServer()).put(player.getUUID(), new Saved(label, items));
    }

    /** Join: the saved inventory is put back on the next server task, then the player is tagged. */
    public static void onJoin(ServerPlayer player) {
        syncNotCompletedPlayer.add(player.getStringUUID());
        player.level().getServer().execute(() -> {
            Saved saved = saved(player);
            if (saved != null && JdbcConfig.SYNC_INVENTORY.get()) {
                for (int i = 0; i < saved.items().size(); i++) player.getInventory().setItem(i, saved.items().get(i).copy());
            }
            player.addTag(SYNCED_TAG);
            syncNotCompletedPlayer.remove(player.getStringUUID());
        });
    }

    /** Leave: a tagged player's inventory is saved. */
    public static void onLeave(ServerPlayer player) {
        snapshotAndQueueSave(player, "logout");
    }

    private static synchronized Map<UUID, Saved> of(MinecraftServer server) {
        return SAVED.computeIfAbsent(server, s -> new ConcurrentHashMap<>());
    }

    /** Host side: the player's saved inventory on their server, or null when none was saved. */
    public static @Nullable Saved saved(Player player) {
        return of(player.level().getServer()).get(player.getUUID());
    }
}
