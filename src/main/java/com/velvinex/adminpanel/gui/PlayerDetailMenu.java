/*
 * Shows one player's dossier as a paged list: entry 0 is a skull summary card, and the later
 * entries are buttons to that player's sub-pages. The constructor collects the buttons by
 * permission, then rebuild draws them through contentSize and renderEntry. onEntryClick maps entry
 * i to button i - 1 and runs its opener. Target id, name and online flag are kept unchanged and
 * handed to the sub-pages that take them, so a page returning here can reopen the dossier with the
 * same values. panelLayout tells the client which visible slots are links and which one is the
 * information card.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BanManager;
import com.velvinex.adminpanel.util.JailManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.NotesManager;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.adminpanel.util.WarnManager;
import com.velvinex.adminpanel.util.WatchlistManager;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * A player's dossier: a summary card (online state, id, ban / jail / watch state, warnings,
 * notes, sanctions) followed by the player's pages: tools, inventory, history, notes, warnings,
 * death snapshots and inventory backups. Those pages return here; Back returns to the player list.
 */
public class PlayerDetailMenu extends PagedMenu {

    /** A button: icon, lang key of its label, the page it opens. */
    private record Link(Item icon, String labelKey, Runnable open) {}

    /**
     * The online flag is taken as the caller gives it and is not rechecked here.
     */
    public static void open(ServerPlayer admin, UUID target, String name, boolean online) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new PlayerDetailMenu(id, inv, (ServerPlayer) p, target, name, online),
                PanelTitles.of(LanguageHelper.getText("detail.title", admin) + ": " + name)));
    }

    private final UUID target;
    private final String name;
    private final boolean online;
    /**
     * Insertion order fixes the slot order. There are at most seven buttons, so together with the
     * card the list stays on the first page.
     */
    private final List<Link> links = new ArrayList<>();

    public PlayerDetailMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name, boolean online) {
        super(id, playerInv, admin);
        this.target = target;
        this.name = name;
        this.online = online;
        // The tools button is the only one added without a permission check, so the dossier always
        // has at least one link.
        links.add(new Link(Items.COMPARATOR, "detail.tools", () -> PlayerToolsMenu.open(admin, target, name, online)));
        if (InventoryEditMenu.canView(admin)) {
            links.add(new Link(Items.CHEST, "invedit.tab.inventory", () -> InventoryEditMenu.open(admin, target, name, false)));
        }
        // This one permission unlocks three pages: history, notes and warnings.
        if (AdminPermissions.HISTORY.check(admin)) {
            links.add(new Link(Items.BOOK, "history.title", () -> HistoryMenu.open(admin, target, name)));
            links.add(new Link(Items.WRITABLE_BOOK, "notes.title", () -> NotesMenu.open(admin, target, name)));
            links.add(new Link(Items.PAPER, "warn.list.title", () -> WarnListMenu.open(admin, target, name)));
        }
        if (AdminPermissions.DEATH_RESTORE.check(admin)) {
            links.add(new Link(Items.SKELETON_SKULL, "deaths.title", () -> DeathSnapshotMenu.open(admin, target, name)));
        }
        if (AdminPermissions.INV_EDIT.check(admin)) {
            links.add(new Link(Items.SHULKER_BOX, "backups.title", () -> InventoryBackupMenu.open(admin, target, name)));
        }
        rebuild();
    }

    /** Entry 0 is the summary card; the links follow. */
    @Override
    protected int contentSize() {
        return 1 + links.size();
    }

    @Override
    protected void renderEntry(int index, int slot) {
        if (index == 0) {
            getContainer().setItem(slot, summary());
            return;
        }
        Link link = links.get(index - 1);
        getContainer().setItem(slot, ItemBuilder.of(link.icon())
                .name(Component.literal("§b" + t(link.labelKey()))).build());
    }

    /**
     * Builds the card fresh on each call. Only the ban lookup needs the server, so without one the
     * ban flag is left out while jail and watch state are still checked.
     */
    private net.minecraft.world.item.ItemStack summary() {
        MinecraftServer server = admin.level().getServer();
        StringBuilder flags = new StringBuilder();
        if (server != null && BanManager.isBanned(server, target, name)) flags.append("§c[ban] ");
        if (JailManager.getInstance().isJailed(target)) flags.append("§6[jail] ");
        if (WatchlistManager.isWatched(target)) flags.append("§e[watch] ");
        ItemBuilder b = ItemBuilder.of(SkullCache.createSkull(target, name))
                .name(Component.literal((online ? "§a" : "§7") + name))
                .addLore(Component.literal("§7" + t(online ? "player.online" : "player.offline")))
                .addLore(Component.literal("§8" + target));
        // trim drops the trailing space left by the last flag appended. When no flag applies, the
        // line is omitted entirely.
        if (flags.length() > 0) b.addLore(Component.literal(flags.toString().trim()));
        b.addLore(Component.literal("§7" + t("whois.sanctions") + " §f" + AuditManager.sanctionCount(target)))
                .addLore(Component.literal("§7" + t("warn.list.title") + " §f" + WarnManager.getInstance().getWarns(target).size()))
                .addLore(Component.literal("§7" + t("whois.notes") + " §f" + NotesManager.count(target)));
        return b.build();
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // The summary card is information only.
        if (index == 0) return;
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        links.get(index - 1).open().run();
    }

    @Override
    public PanelLayout panelLayout() {
        // Links fill the slots up to the last entry shown on this page. For 8 entries on page 0,
        // min(8 - 0, 45) - 1 = 7, so slots 0–7 are links. Slot 0 is then set to information,
        // because the summary card sits only on the first page.
        PanelLayout.Builder b = PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .kindRange(0, Math.min(contentSize() - page * PAGE_SIZE, PAGE_SIZE) - 1, PanelLayout.Kind.LINK);
        if (page == 0) b.kind(0, PanelLayout.Kind.INFO);
        return b.build();
    }

    @Override
    protected void goBack() {
        // Back leads to the main panel rather than to the staff tools hub that the base class
        // uses.
        AdminPanelMenu.open(admin);
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
