/*
 * Lists every loaded entity type with how many of its entities are loaded right now, drawn as
 * pages of icons on top of PagedMenu. The static count scan walks all levels once to build rows,
 * sorted with the most common type first. The constructor and the refresh button each take a fresh
 * snapshot and then redraw. Clicking a row teleports the admin to the one entity kept as that
 * type's sample. The back button returns to StaffToolsMenu.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

/**
 * Per-entity-type census of every loaded entity. Click a row to teleport to
 * the sample instance of that type.
 */
public class CensusMenu extends PagedMenu {

    /**
     * The refresh button sits two slots past the inherited back slot, so it must not clash with
     * PagedMenu's own controls.
     */
    private static final int SLOT_REFRESH = SLOT_BACK + 2;

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new CensusMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("census.title", admin))));
    }

    /**
     * The sample is a live entity reference taken when the scan ran, so it can be removed or moved
     * before anyone clicks it.
     */
    public record Row(EntityType<?> type, int count, Entity sample) {}

    private List<Row> rows;

    /**
     * Rows are filled before rebuild because contentSize and renderEntry read them. With no server
     * the list is empty, and the menu shows the census.empty message.
     */
    public CensusMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        MinecraftServer server = admin.level().getServer();
        this.rows = server == null ? List.of() : count(server);
        rebuild();
    }

    /**
     * This is a snapshot taken once per call, and nothing updates it on later ticks.
     */
    public static List<Row> count(MinecraftServer server) {
        Map<EntityType<?>, int[]> counts = new HashMap<>();
        Map<EntityType<?>, Entity> samples = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // A one-element int array acts as a mutable counter, so each entity costs one map
                // lookup and no boxed Integer is put back.
                counts.computeIfAbsent(entity.getType(), t -> new int[1])[0]++;
                // putIfAbsent keeps the first entity met for each type, in level then entity
                // iteration order, as that type's sample.
                samples.putIfAbsent(entity.getType(), entity);
            }
        }
        List<Row> out = new ArrayList<>(counts.size());
        counts.forEach((type, n) -> out.add(new Row(type, n[0], samples.get(type))));
        // Sorts from the highest count down, so 12 zombies come before 3 cows. Rows with equal
        // counts keep HashMap iteration order, which is unspecified.
        out.sort(Comparator.comparingInt(Row::count).reversed());
        return out;
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "census.empty";
    }

    private static Item iconOf(EntityType<?> type) {
        // Uses the type's spawn egg if it has one, and otherwise falls back to a name tag.
        Item egg = SpawnEggItem.byId(type).map(Holder::value).orElse(null);
        return egg != null ? egg : Items.NAME_TAG;
    }

    @Override
    protected void renderEntry(int index, int slot) {
        Row row = rows.get(index);
        // Position text comes from the sample entity only, not from every entity of that type. The
        // (int) casts below truncate toward zero, so -3.7 is shown as -3.
        String dimension = row.sample().level().dimension().identifier().toString();
        getContainer().setItem(slot, ItemBuilder.of(iconOf(row.type()))
                .name(Component.literal("§e" + row.count() + " §f").append(row.type().getDescription()))
                .addLore(Component.literal("§8" + BuiltInRegistries.ENTITY_TYPE.getKey(row.type())))
                .addLore(Component.literal("§7" + dimension + " §f"
                        + (int) row.sample().getX() + " " + (int) row.sample().getY() + " " + (int) row.sample().getZ()))
                .addLore(Component.literal("§8" + LanguageHelper.getText("census.click", admin)))
                .build());
    }

    @Override
    protected void renderExtraControls() {
        getContainer().setItem(SLOT_REFRESH, ItemBuilder.of(Items.CLOCK)
                .name(Component.literal("§b" + LanguageHelper.getText("census.refresh", admin))).build());
    }

    @Override
    protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        // Clicks on any other extra slot are ignored.
        if (slot != SLOT_REFRESH) return;
        MinecraftServer server = admin.level().getServer();
        // If the server is null, the old rows stay but are still redrawn.
        if (server != null) rows = count(server);
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        rebuild();
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // Without teleport permission the click does nothing and shows no message.
        if (!AdminPermissions.TELEPORT.check(admin)) return;
        Row row = rows.get(index);
        Entity sample = row.sample();
        // The sample may have been removed since the scan ran, and then the click is dropped.
        if (sample.isRemoved() || !(sample.level() instanceof ServerLevel level)) return;
        // Pushed before teleporting, so the stored entry is the admin's position before the move.
        BackManager.push(admin);
        admin.closeContainer();
        admin.teleportTo(level, sample.getX(), sample.getY(), sample.getZ(), Set.of(),
                admin.getYRot(), admin.getXRot(), true);
        SoundHelper.playAt(admin, SoundHelper.TELEPORT);
        // No target player or name is recorded, only the "census" tag.
        AuditManager.record(admin, AdminAction.TELEPORT, null, null, "census");
    }

    @Override
    protected void goBack() {
        StaffToolsMenu.open(admin);
    }
}
