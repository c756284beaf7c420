/*
 * Lists every chain held by ChainManager as one row per linked pair in a paged menu, and lets an
 * admin with the CHAIN permission unlink one pair by clicking its row or all pairs with a separate
 * button. reload takes a snapshot of the chains as Row records with resolved names and the live
 * distance, sorted by how stretched each pair is. Every action changes the chain store first, then
 * reloads and rebuilds so the rows match it. A row click checks that the chain still links the
 * same two players before unlinking, so a stale row never breaks a different pair.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.ChainManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.OfflinePlayerManager;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * Server-wide list of every active chain. Each row shows the two linked
 * players (with real heads), the configured length and the live distance —
 * over-stretched pairs sort first. Clicking a row force-unlinks that pair;
 * a trailing button clears them all.
 */
public class ChainListMenu extends PagedMenu {

    /**
     * Container slot of the clear-all button drawn by renderExtraControls.
     */
    private static final int SLOT_FREE_ALL = 47;

    /**
     * distance is -1 unless both players are online in the same level; elsewhere is true only when
     * both are online but in different levels.
     */
    private record Row(UUID a, String nameA, UUID b, String nameB,
                       double length, int distance, boolean bothOnline, boolean elsewhere) {}

    /**
     * Replaced as a whole on each reload; entry indexes refer to this snapshot.
     */
    private List<Row> rows = List.of();

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider(
            (id, inv, player) -> new ChainListMenu(id, inv, (ServerPlayer) player),
            PanelTitles.of(LanguageHelper.getText("chain.list.title", admin))));
    }

    public ChainListMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        reload();
        rebuild();
    }

    /**
     * With no server the previous rows are kept unchanged.
     */
    private void reload() {
        var server = admin.level().getServer();
        if (server == null) return;
        List<Row> out = new ArrayList<>();
        for (ChainManager.Chain c : ChainManager.getInstance().chains()) {
            ServerPlayer a = server.getPlayerList().getPlayer(c.a());
            ServerPlayer b = server.getPlayerList().getPlayer(c.b());
            boolean both = a != null && b != null;
            boolean elsewhere = both && a.level() != b.level();
            // Straight-line distance between the two positions, truncated to whole blocks.
            int distance = both && !elsewhere ? (int) a.position().distanceTo(b.position()) : -1;
            out.add(new Row(c.a(), nameOf(server, c.a()), c.b(), nameOf(server, c.b()),
                c.length(), distance, both, elsewhere));
        }
        // Most-stretched pairs first; offline/cross-dimension ones after.
        out.sort(Comparator
            .<Row>comparingDouble(r -> r.distance() < 0 ? -1d
                : r.distance() / Math.max(0.01d, r.length()))
            .reversed()
            .thenComparing(r -> r.nameA().toLowerCase(Locale.ROOT)));
        // The sort above uses distance divided by length, so 12 blocks on an 8-long chain (1.5)
        // comes before 4 blocks on 8 (0.5); rows with no distance score -1 and go last, Math.max
        // keeps a zero length from dividing by zero, and ties fall back to the first name,
        // lower-cased.
        rows = out;
    }

    /**
     * Prefers the live profile name, then the offline cache, then the first 8 characters of the
     * UUID.
     */
    private static String nameOf(MinecraftServer server, UUID uuid) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) return online.getGameProfile().name();
        var cached = OfflinePlayerManager.getInstance().getCache().get(uuid);
        return cached != null ? cached.name() : uuid.toString().substring(0, 8);
    }

    @Override protected int contentSize() { return rows.size(); }
    @Override protected String emptyMessageKey() { return "chain.list.menu.empty"; }

    /**
     * The icon is the first player's head; the title shows both names.
     */
    @Override protected void renderEntry(int index, int slot) {
        Row r = rows.get(index);
        ItemBuilder b = ItemBuilder
            .of(SkullCache.createSkull(r.a(), r.nameA()))
            .name(Component.literal("§f" + r.nameA() + " §8<-> §f" + r.nameB()))
            .addLore(Component.literal("§7" + LanguageHelper.getText("chain.menu.length", admin)
                .replace("%length%", String.format("%.1f", r.length()))));
        if (r.elsewhere()) {
            b.addLore(Component.literal("§6" + LanguageHelper.getText("chain.list.elsewhere", admin)));
        } else if (r.distance() >= 0) {
            // The distance is highlighted once the pair is at or past the configured length.
            String colour = r.distance() >= r.length() ? "§6" : "§8";
            b.addLore(Component.literal(colour + LanguageHelper.getText("chain.list.distance", admin)
                .replace("%distance%", String.valueOf(r.distance()))));
        }
        if (!r.bothOnline()) {
            b.addLore(Component.literal("§8" + LanguageHelper.getText("chain.list.offline", admin)));
        }
        b.addLore(Component.literal("§c" + LanguageHelper.getText("chain.list.click_free", admin)));
        getContainer().setItem(slot, b.build());
    }

    /**
     * Without permission the click is ignored silently.
     */
    @Override protected void onEntryClick(int index, int button, ContainerInput clickType) {
        if (!AdminPermissions.CHAIN.check(admin)) return;
        if (index >= rows.size()) return;
        var server = admin.level().getServer();
        if (server == null) return;
        Row r = rows.get(index);
        // A pair that changed since the rows were read is not broken: the list is read again.
        ChainManager.Chain now = ChainManager.getInstance().chainOf(r.a());
        // If the first player is no longer chained, or now chained to someone else, the row is
        // stale, so the list is refreshed instead.
        if (now == null || !r.b().equals(now.other(r.a()))) { reload(); rebuild(); return; }
        // Unlinking is keyed by the first player; a null result means another action removed it
        // first.
        ChainManager.Chain broken = ChainManager.getInstance().unchain(r.a());
        if (broken == null) { reload(); rebuild(); return; } // already gone
        ChainManager.getInstance().broadcast(server, broken, false);
        SoundHelper.success(admin);
        // The second player's name is passed as the audit detail.
        AuditManager.record(admin, AdminAction.UNCHAIN, r.a(), r.nameA(), r.nameB());
        reload();
        rebuild();
    }

    @Override protected void renderExtraControls() {
        // The clear-all button appears only when there is at least one chain.
        if (rows.isEmpty()) return;
        getContainer().setItem(SLOT_FREE_ALL, ItemBuilder
            .of(Items.SHEARS)
            .name(Component.literal("§c" + LanguageHelper.getText("chain.list.free_all", admin)))
            .addLore(Component.literal("§8" + LanguageHelper.getText("chain.list.free_all.hint", admin)))
            .build());
    }

    @Override protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        if (slot != SLOT_FREE_ALL) return;
        if (!AdminPermissions.CHAIN.check(admin)) return;
        var server = admin.level().getServer();
        if (server == null) return;
        // Read before clearAll and used afterwards to announce each removed chain.
        List<ChainManager.Chain> all = ChainManager.getInstance().chains();
        int n = ChainManager.getInstance().clearAll();
        // If nothing was cleared there is no announcement, sound or audit entry.
        if (n == 0) return;
        for (ChainManager.Chain ch : all) {
            ChainManager.getInstance().broadcast(server, ch, false);
        }
        SoundHelper.success(admin);
        // Recorded as one server-wide entry carrying the number of chains removed.
        AuditManager.recordServer(admin, AdminAction.UNCHAIN, n + " chains");
        reload();
        rebuild();
    }

    @Override protected void goBack() {
        // Back always returns to the staff tools menu.
        StaffToolsMenu.open(admin);
    }
}
