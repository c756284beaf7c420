/*
 * load visits every level of the server, buckets its entities by the chunk of their block
 * position, and keeps one Row for each occupied chunk, with its entity count and its first entity
 * as the landing point. Rows are sorted by count, largest first. A click with the TELEPORT
 * permission checks that the sample entity still exists, saves a back point, closes the menu,
 * teleports to the entity and writes an audit record.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BackManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;

/**
 * The loaded chunks that hold entities, in every dimension, most crowded first. A click
 * teleports to an entity of that chunk, as the census does, after saving a back point.
 */
public class ChunkBrowserMenu extends PagedMenu {

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChunkBrowserMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("chunks.title", admin))));
    }

    /** One chunk: its level, position, entity count and one of its entities to land on. */
    private record Row(ServerLevel level, ChunkPos pos, int entities, Entity sample) {
    }

    /**
     * One row per level and chunk pair, so the same chunk coordinates in two dimensions give two
     * rows.
     */
    private final List<Row> rows = new ArrayList<>();

    public ChunkBrowserMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        load();
        rebuild();
    }

    /** Fills {@link #rows}. */
    private void load() {
        if (admin.level().getServer() == null) return;
        for (ServerLevel level : admin.level().getServer().getAllLevels()) {
            // Insertion order keeps the entities in the order they were met, so list.get(0) is the
            // first entity found in that chunk.
            Map<ChunkPos, List<Entity>> byChunk = new LinkedHashMap<>();
            for (Entity e : level.getAllEntities()) {
                // A chunk coordinate is the block coordinate divided by 16, rounded down: block x
                // 37 falls in chunk 2, block x -1 in chunk -1.
                byChunk.computeIfAbsent(new ChunkPos(e.blockPosition()), p -> new ArrayList<>()).add(e);
            }
            // Each list holds at least one entity, since it is only created to take one, so get(0)
            // always has an element.
            byChunk.forEach((pos, list) -> rows.add(new Row(level, pos, list.size(), list.get(0))));
        }
        // List.sort is stable, so chunks with equal counts keep the level order and the order they
        // were met in.
        rows.sort(Comparator.comparingInt(Row::entities).reversed());
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "chunks.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        Row row = rows.get(index);
        getContainer().setItem(slot, ItemBuilder.of(Items.FILLED_MAP)
                .name(Component.literal("§e" + row.pos().x + ", " + row.pos().z + " §7"
                        + row.level().dimension().identifier()))
                .addLore(Component.literal("§7" + t("status.entities") + " §f" + row.entities()))
                .addLore(Component.literal("§8" + t("census.click")))
                .build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // Without TELEPORT, a click does nothing and shows no message.
        if (!AdminPermissions.TELEPORT.check(admin)) return;
        Entity sample = rows.get(index).sample();
        // The entity may be gone since the list was drawn; the click then does nothing.
        if (sample.isRemoved() || !(sample.level() instanceof ServerLevel level)) return;
        // Saved before the teleport, so the back point holds where the admin stood.
        BackManager.push(admin);
        admin.closeContainer();
        // An empty relative set makes the coordinates absolute; the admin keeps their own yaw and
        // pitch.
        admin.teleportTo(level, sample.getX(), sample.getY(), sample.getZ(), Set.of(),
                admin.getYRot(), admin.getXRot(), true);
        SoundHelper.playAt(admin, SoundHelper.TELEPORT);
        // No target is given; the detail names the chunk through ChunkPos's text form.
        AuditManager.record(admin, AdminAction.TELEPORT, null, null, "chunk " + rows.get(index).pos());
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
