/*
 * Lists every block in the registry that draws geometry and matches the search query, for use as a
 * disguise for one target player. onQuery() rebuilds the shown list whenever the query is applied.
 * Paging maps each page slot to an index in that list. Clicking a block stores the disguise in
 * DisguiseManager, broadcasts it, audits it and redraws the page. Scale and name-tag controls
 * appear only while the target has a disguise. Extra control clicks change that disguise, except
 * the mob button, which swaps to DisguiseMenu.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.DisguiseManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.RegistryQuery;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;

import org.slf4j.Logger;

/**
 * Searchable block disguise picker: a paged grid of renderable blocks filtered
 * by a registry query (id terms and tags), plus controls to clear the
 * disguise, switch to mob disguises, change the scale and toggle the name.
 */
public class BlockDisguiseMenu extends SearchablePagedMenu {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Slots for the extra controls sit below the content grid. SLOT_SCALE and SLOT_NAME are filled
     * only when a disguise exists.
     */
    private static final int SLOT_CLEAR = 46;
    private static final int SLOT_MOBS = 47;
    private static final int SLOT_SCALE = 48;
    private static final int SLOT_NAME = 50;

    private final UUID target;
    private final String targetName;
    /**
     * This is the filtered result list. Entry indices given by the paged base index into it, and
     * each onQuery() replaces it.
     */
    private List<Block> shown = List.of();

    public static void open(ServerPlayer admin, UUID target, String targetName) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new BlockDisguiseMenu(id, inv, (ServerPlayer) p, target, targetName),
                PanelTitles.of(LanguageHelper.getText("blocks.menu.title", admin) + ": " + targetName)));
    }

    /**
     * target and targetName are assigned before onQuery() and rebuild(), because rendering reads
     * the target's disguise.
     */
    public BlockDisguiseMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String targetName) {
        super(id, playerInv, admin);
        this.target = target;
        this.targetName = targetName;
        onQuery();
        rebuild();
    }

    @Override
    protected void onQuery() {
        // The query text comes from the searchable base and is split into id terms and tags.
        RegistryQuery q = RegistryQuery.parse(query);

        // Resolve tag filters once. A nonexistent tag matches no block.
        List<TagKey<Block>> tags = new ArrayList<>();
        for (Identifier t : q.tags()) {
            tags.add(TagKey.create(Registries.BLOCK, t));
        }

        List<Block> out = new ArrayList<>();
        // The whole block registry is scanned on every query, so results appear in registry order.
        for (Block block : BuiltInRegistries.BLOCK) {
            // Air is skipped outright, and so is any block whose default state has an invisible
            // render shape.
            if (block == Blocks.AIR || !renders(block)) continue;
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (!q.matchesId(id)) continue;
            // A block must carry every requested tag, so the tags combine as AND. With no tags the
            // check is skipped.
            if (!tags.isEmpty()) {
                Holder<Block> holder = block.builtInRegistryHolder();
                boolean inAll = true;
                for (TagKey<Block> tag : tags) {
                    if (!holder.is(tag)) {
                        inAll = false;
                        break;
                    }
                }
                if (!inAll) continue;
            }
            out.add(block);
        }
        this.shown = out;
    }

    /** Blocks whose default state draws geometry — skips invisible ones. */
    private static boolean renders(Block block) {
        // Any exception while reading the default state counts as not rendering.
        try {
            return block.defaultBlockState().getRenderShape()
                    != RenderShape.INVISIBLE;
        } catch (Exception e) {
            // A block whose state cannot be evaluated at list-build time is left
            // out of the disguise list.
            LOGGER.debug("[AdminPanel] Skipping {} in the block disguise list", block, e);
            return false;
        }
    }

    @Override protected int contentSize() { return shown.size(); }
    @Override protected String emptyMessageKey() { return "blocks.menu.empty"; }

    @Override
    protected void renderEntry(int index, int slot) {
        Block block = shown.get(index);
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        DisguiseManager.DisguiseData current = DisguiseManager.getInstance().getData(target);
        // A block is active only when the target's current disguise is a block disguise whose type
        // equals this block's id.
        boolean active = current != null && current.isBlock() && current.type().equals(id);

        // asItem() gives AIR for blocks with no item form, and those are shown as paper.
        Item icon = block.asItem();
        ItemStack stack = icon == Items.AIR
                ? new ItemStack(Items.PAPER) : new ItemStack(icon);
        if (icon == Items.AIR) {
            // Block with no item (fire, crops, …) renders as paper named after
            // the block, green when active.
            stack.set(DataComponents.CUSTOM_NAME,
                    Component.literal((active ? "§a" : "§f") + block.getName().getString()));
        } else if (active) {
            stack.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§a" + block.getName().getString()));
        }
        // The lore always shows the block id first, then either the active marker or the click
        // hint.
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("§8" + id),
                Component.literal(active ? "§a" + t("blocks.menu.active") : "§7" + t("blocks.menu.click"))
        )));
        getContainer().setItem(slot, stack);
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // The permission is checked again on every click, not only when the menu opens.
        if (!AdminPermissions.DISGUISE.check(admin)) return;
        // This guards against a stale index after the list has shrunk.
        if (index >= shown.size()) return;
        MinecraftServer server = admin.level().getServer();
        if (server == null) return;

        Identifier id = BuiltInRegistries.BLOCK.getKey(shown.get(index));
        // The disguise is stored, then broadcast to clients. The rebuild turns the newly chosen
        // block green.
        DisguiseManager.getInstance().setBlockDisguise(target, id);
        DisguiseManager.getInstance().broadcastUpdate(server, target);
        SoundHelper.success(admin);
        AuditManager.record(admin, AdminAction.DISGUISE, target, targetName, id.toString());
        rebuild();
    }

    @Override
    protected void renderExtraControls() {
        DisguiseManager.DisguiseData current = DisguiseManager.getInstance().getData(target);

        getContainer().setItem(SLOT_CLEAR,
                ItemBuilder.of(Items.BARRIER).name(Component.literal("§c" + t("disguise.menu.clear"))).build());

        // Switch the whole menu over to the mob disguises.
        getContainer().setItem(SLOT_MOBS,
                ItemBuilder.of(Items.ZOMBIE_SPAWN_EGG)
                        .name(Component.literal("§e" + t("disguise.menu.mobs")))
                        .addLore(Component.literal("§8" + t("disguise.menu.mobs.hint"))).build());

        // Without a disguise there is nothing to scale or name, so those two buttons are left out.
        if (current == null) return;

        // The scale is shown with two decimals, for example "1.25".
        getContainer().setItem(SLOT_SCALE,
                ItemBuilder.of(Items.SCAFFOLDING)
                        .name(Component.literal("§e" + t("disguise.menu.scale")
                                + " §f" + String.format("%.2f", current.scale())))
                        .addLore(Component.literal("§8" + t("disguise.menu.scale.hint"))).build());

        getContainer().setItem(SLOT_NAME,
                ItemBuilder.of(Items.NAME_TAG)
                        .name(Component.literal((current.showMobName() ? "§a" : "§7")
                                + t("disguise.menu.name")))
                        .addLore(Component.literal("§7" + t(current.showMobName() ? "misc.on" : "misc.off"))).build());
    }

    @Override
    protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        if (!AdminPermissions.DISGUISE.check(admin)) return;
        MinecraftServer server = admin.level().getServer();
        if (server == null) return;
        DisguiseManager mgr = DisguiseManager.getInstance();

        // Cases that go through to the end are audited and redraw the menu. The mob button and
        // unknown slots return early.
        switch (slot) {
            case SLOT_CLEAR -> {
                // With no disguise there is nothing to tell anyone or audit.
                if (!mgr.clearDisguise(target)) return;
                mgr.broadcastUpdate(server, target);
                SoundHelper.success(admin);
            }
            case SLOT_MOBS -> {
                // The mob picker replaces this menu and produces no audit entry.
                admin.closeContainer();
                DisguiseMenu.open(admin, target, targetName);
                return;
            }
            case SLOT_SCALE -> {
                // Button 1 lowers the scale by 0.25 and any other button raises it, so 1.00
                // becomes 0.75 or 1.25. A null result from mutate means there was no disguise to
                // change.
                float delta = (button == 1) ? -0.25f : 0.25f;
                if (mgr.mutate(target, d -> d.withScale(d.scale() + delta)) == null) return;
                mgr.broadcastUpdate(server, target);
                SoundHelper.playAt(admin, SoundHelper.CLICK);
            }
            case SLOT_NAME -> {
                // This flips the name-tag flag on the existing disguise, and a null result means
                // there is none.
                if (mgr.mutate(target, d -> d.withShowMobName(!d.showMobName())) == null) return;
                mgr.broadcastUpdate(server, target);
                SoundHelper.playAt(admin, SoundHelper.CLICK);
            }
            default -> { return; }
        }
        // Clear, scale and name changes are audited with an empty detail string.
        AuditManager.record(admin, AdminAction.DISGUISE, target, targetName, "");
        rebuild();
    }

    @Override
    public PanelLayout panelLayout() {
        // The label in content slot 0 shows the menu title for an empty query, otherwise the
        // results text followed by the query.
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .serverSearch().searchHint(t("blocks.menu.search")).help(t("help.blocks"))
                .section(0, query.isEmpty() ? t("blocks.menu.title")
                        : t("items.results") + " " + query).build();
    }

    @Override
    protected void goBack() {
        // Back returns to the target's player screen, online or offline.
        boolean online = admin.level().getServer() != null
                && admin.level().getServer().getPlayerList().getPlayer(target) != null;
        PlayerToolsMenu.open(admin, target, targetName, online);
    }

    private String t(String key) { return LanguageHelper.getText(key, admin); }
}
