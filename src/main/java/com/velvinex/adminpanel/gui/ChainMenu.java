package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.ChainManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.adminpanel.util.VanishManager;
import com.velvinex.lib.ArcadiaMessages;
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
 * The chain picker. It shows every other online player in a paged head grid;
 * clicking a head chains the viewed player to that one at the currently-chosen
 * {@link #length}. At the fixed slots there are:
 * <ul>
 *   <li>a <b>length lever</b> — a lead you click to widen/tighten the tether
 *       ({@link ChainManager#clampLength} bounds it);</li>
 *   <li>a <b>Chain to self</b> chain — tethers the viewed player straight to the
 *       admin at that length;</li>
 *   <li>an <b>Unchain</b> chain — only rendered while the viewed player already
 *       has a link, freeing them.</li>
 * </ul>
 *
 * <p>It is purely GUI — every link it builds goes through {@link ChainManager}.
 * The menu re-reads the chain state on every {@link #reload()} (open, chain and
 * unchain) so the highlighted partner / the unchain control never disagree with
 * the manager.
 */
public class ChainMenu extends PagedMenu {

    /**
     * Fixed control slots dispatched by onExtraControlClick. SLOT_UNCHAIN is only filled while the
     * target is chained.
     */
    private static final int SLOT_LENGTH = 47; // lever (click +/-, right to step down)
    private static final int SLOT_UNCHAIN = 48;
    private static final int SLOT_SELF = 51; // chain to admin

    /** One click of the length lever, in blocks. */
    private static final double LENGTH_STEP = 1.0;

    /** One clickable head in the candidate grid. */
    private record Candidate(UUID uuid, String name, boolean partner) {}

    private final UUID target;
    private final String targetName;
    /** The chain length currently chosen on the lever (defaults to the existing link's length, else 5). */
    private double length;
    /**
     * Starts empty so contentSize() is 0 until reload() fills it. reload() leaves it untouched
     * when there is no server.
     */
    private List<Candidate> candidates = List.of();

    public static void open(ServerPlayer admin, UUID target, String targetName) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ChainMenu(id, inv, (ServerPlayer) p, target, targetName),
                PanelTitles.of(LanguageHelper.getText("chain.menu.title", admin) + ": " + targetName)));
    }

    public ChainMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String targetName) {
        super(id, playerInv, admin);
        this.target = target;
        this.targetName = targetName;

        ChainManager.Chain existing = ChainManager.getInstance().chainOf(target);
        // An existing link's length seeds the lever so re-chaining keeps the same tether.
        // Otherwise it starts at 5.0. This value is not clamped here.
        this.length = existing != null ? existing.length() : 5.0;

        // reload() must run before rebuild() so the first render already has the candidate list.
        reload();
        rebuild();
    }

    /** Snapshots the online roster into stable-ordered candidates, partner first. */
    private void reload() {
        var server = admin.level().getServer();
        // Without a server the previous snapshot is kept, which is empty on first open.
        if (server == null) return;
        ChainManager.Chain existing = ChainManager.getInstance().chainOf(target);
        UUID partner = existing != null ? existing.other(target) : null;
        boolean seeVanished = VanishManager.canSee(admin);

        List<Candidate> out = new ArrayList<>();
        for (var p : server.getPlayerList().getPlayers()) {
            UUID uuid = p.getUUID();
            if (uuid.equals(target)) continue; // never offer to chain a player to themselves
            // Skip vanished players the admin can't see.
            if (VanishManager.isVanished(uuid) && !seeVanished) continue;
            // A null partner never equals a UUID, so nobody is flagged when the target is
            // unchained.
            out.add(new Candidate(uuid, p.getGameProfile().name(), uuid.equals(partner)));
        }
        // Keep the existing partner pinned to the top of the grid so the bond reads
        // at a glance, then alphabetical (ignoring case) for a stable, scannable list.
        out.sort(Comparator.comparing(Candidate::partner).reversed()
                .thenComparing(c -> c.name().toLowerCase(Locale.ROOT)));
        this.candidates = out;
    }

    @Override
    protected int contentSize() {
        return candidates.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "chain.menu.empty";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        Candidate c = candidates.get(index);
        ItemBuilder b = ItemBuilder.of(SkullCache.createSkull(c.uuid(), c.name()))
                .name(Component.literal((c.partner() ? "\u00a7a" : "\u00a7f") + c.name()));
        // The hint line doubles as a live readout of the length the next click will
        // use, so the admin always sees the tether they're about to pull tight.
        if (c.partner()) {
            b.addLore(Component.literal("\u00a7a" + LanguageHelper.getText("chain.menu.partner", admin)));
            // The partner line reads the live link's length through chainLength(). The other heads
            // show the lever value, so the two can differ after the lever moves.
            b.addLore(Component.literal("\u00a77" + LanguageHelper.getText("chain.menu.length", admin)
                    .replace("%length%", String.format("%.1f", chainLength()))));
        } else {
            b.addLore(Component.literal("\u00a77" + LanguageHelper.getText("chain.menu.pick", admin)));
            b.addLore(Component.literal("\u00a78" + LanguageHelper.getText("chain.menu.length", admin)
                    .replace("%length%", String.format("%.1f", length))));
        }
        getContainer().setItem(slot, b.build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // Permission is re-checked on every click, not only when the menu opens.
        if (!AdminPermissions.CHAIN.check(admin)) return;
        // Guards against an index past the current snapshot, since reload() can shrink the list
        // between render and click.
        if (index >= candidates.size()) return;
        Candidate c = candidates.get(index);
        if (c.partner()) {
            // Clicking the already-chained partner frees them (a convenient toggle).
            free();
            return;
        }
        make(c.uuid(), c.name());
    }

    @Override
    protected void renderExtraControls() {
        // Length lever — click for +LENGTH_STEP, right-click for -LENGTH_STEP. It never
        // accepts a typed number; the clamp keeps it in range.
        getContainer().setItem(SLOT_LENGTH, ItemBuilder.of(Items.LEAD)
                .name(Component.literal("\u00a7e" + LanguageHelper.getText("chain.menu.length", admin)
                        .replace("%length%", String.format("%.1f", length))))
                .addLore(Component.literal("\u00a78" + LanguageHelper.getText("chain.menu.length.hint", admin)))
                .build());

        getContainer().setItem(SLOT_SELF, ItemBuilder.of(Items.CHAIN)
                .name(Component.literal("\u00a7b" + LanguageHelper.getText("chain.menu.self", admin)))
                .addLore(Component.literal("\u00a78" + LanguageHelper.getText("chain.menu.self.hint", admin)))
                .build());

        // The unchain control only exists while a link is in play.
        if (ChainManager.getInstance().isChained(target)) {
            // When unchained this slot stays empty. A click there still reaches free(), which
            // returns because unchain yields null.
            getContainer().setItem(SLOT_UNCHAIN, ItemBuilder.of(Items.SHEARS)
                    .name(Component.literal("\u00a7c" + LanguageHelper
                            .getText("chain.menu.unchain", admin)
                            .replace("%player%", targetName)))
                    .addLore(Component.literal("\u00a78" + LanguageHelper.getText("chain.menu.unchain.hint", admin)))
                    .build());
        }
    }

    @Override
    protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        if (!AdminPermissions.CHAIN.check(admin)) return;
        switch (slot) {
            case SLOT_LENGTH -> {
                // Button 1 (right click) steps down; any other button steps up. For example, 5.0
                // becomes 4.0 on right click, then passes through the clamp.
                double next = length + (button == 1 ? -LENGTH_STEP : LENGTH_STEP);
                double clamped = ChainManager.clampLength(next);
                // At either bound the clamp returns the unchanged value, so no sound plays and no
                // rebuild happens.
                if (clamped == length) return; // already at the rail — nothing to redraw
                length = clamped;
                SoundHelper.playAt(admin, SoundHelper.CLICK);
                rebuild(); // refresh the lever's readout and the partner hint
            }
            case SLOT_UNCHAIN -> free();
            // An admin viewing themselves can't be chained to themselves.
            case SLOT_SELF -> {
                if (admin.getUUID().equals(target)) return;
                make(admin.getUUID(), admin.getGameProfile().name());
            }
            default -> { }
        }
    }

    /** The length to show for the current partner, preferring the live link over the lever. */
    private double chainLength() {
        ChainManager.Chain existing = ChainManager.getInstance().chainOf(target);
        return existing != null ? existing.length() : length;
    }

    /**
     * Forges (or re-targets) the link between the viewed player and {@code partner}
     * at the current {@link #length}, announces each side's displaced chain,
     * notifies both ends, and refreshes the menu.
     */
    private void make(UUID partner, String partnerName) {
        var server = admin.level().getServer();
        if (server == null) return;

        ChainManager manager = ChainManager.getInstance();
        // Both old links are read before chain() so the links it displaces can still be broadcast
        // afterwards.
        ChainManager.Chain oldTarget = manager.chainOf(target);
        ChainManager.Chain oldPartner = manager.chainOf(partner);
        ChainManager.Chain chain = manager.chain(target, partner, length);
        // A refused link sends no broadcast, notice, sound or audit entry, and leaves the menu as
        // it was.
        if (chain == null) return; // refused by ChainManager

        // Broadcast the displaced links first, then the new bond.
        if (oldTarget != null) manager.broadcast(server, oldTarget, false);
        // When target and partner were already linked to each other, both lookups return the same
        // link. It is broadcast only once.
        if (oldPartner != null && !oldPartner.equals(oldTarget)) manager.broadcast(server, oldPartner, false);
        manager.broadcast(server, chain, true);

        notice(server, target, partnerName);
        notice(server, partner, targetName);
        SoundHelper.success(admin);
        AuditManager.record(admin, AdminAction.CHAIN, target, targetName,
                partnerName + " @ " + String.format("%.1f", chain.length()));
        // Reloading moves the partner flag to the new partner before the grid is redrawn.
        reload();
        rebuild();
    }

    /** Unchains the viewed player and refreshes the menu. */
    private void free() {
        var server = admin.level().getServer();
        if (server == null) return;
        ChainManager.Chain broken = ChainManager.getInstance().unchain(target);
        // Nothing was chained, so nothing is broadcast, played or audited.
        if (broken == null) return;
        ChainManager.getInstance().broadcast(server, broken, false);
        SoundHelper.success(admin);
        AuditManager.record(admin, AdminAction.UNCHAIN, target, targetName, "");
        reload();
        rebuild();
    }

    /** Tells one end of a fresh bond who they're now tethered to, if they're online. */
    private void notice(MinecraftServer server, UUID uuid, String otherName) {
        ServerPlayer player = server.getPlayerList().getPlayer(uuid);
        // An offline end is skipped silently; the link itself already exists.
        if (player == null) return;
        player.sendSystemMessage(ArcadiaMessages.info(
                LanguageHelper.getText("chain.notice", player).replace("%other%", otherName)));
    }

    @Override
    protected void goBack() {
        // Online status is checked at the moment of going back, not when the menu opened.
        boolean online = admin.level().getServer() != null
                && admin.level().getServer().getPlayerList().getPlayer(target) != null;
        PlayerToolsMenu.open(admin, target, targetName, online);
    }
}
