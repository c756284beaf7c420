/*
 * Shows every jailed player as a head, newest sentence first, and turns clicks into release or
 * extension actions. reload copies the jailed map into sorted rows and rebuild redraws them;
 * in-menu extensions and releases call reload before rebuild so the lore is current. Release is
 * two-step: pendingRelease holds the one armed row and any other click clears it. Custom
 * extensions leave the menu for a chat prompt whose answer goes through parseDuration and then
 * reopens a fresh menu. An extra teleport button sends the admin to the jail location when one is
 * set.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.event.ChatListener;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.JailManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.OfflinePlayerManager;
import com.velvinex.adminpanel.util.Sanctions;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.text.TextFormatter;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * An overview of every player currently jailed. Left-click releases them
 * (after a confirming second click), right-click extends the sentence by
 * 15 min, shift-left-click by an hour and shift-right-click asks for a
 * custom duration in chat.
 */
public class JailListMenu extends PagedMenu {
    /**
     * Container slot of the jail teleport button; onExtraControlClick reacts to this slot only.
     */
    private static final int SLOT_TELEPORT = 47;

    /**
     * 900,000 ms, added by a plain click; HOUR is 3,600,000 ms, added by a shift-click and also
     * used as the 'h' unit in parseDuration.
     */
    private static final long QUARTER_HOUR = 15L * 60_000L;
    private static final long HOUR = 3600_000L;

    /**
     * Snapshot of one jailed player, with the name resolved when reload ran and kept until the
     * next reload.
     */
    private record Row(UUID uuid, String name, JailManager.JailEntry entry) {}

    private List<Row> rows = List.of();
    /**
     * UUID of the row armed by a first left-click for release, or null; only one row can be armed
     * at a time.
     */
    @Nullable
    private UUID pendingRelease;

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new JailListMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("jail.overview.title", admin))));
    }

    public JailListMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        reload();
        rebuild();
    }

    private void reload() {
        List<Row> out = new ArrayList<>();
        for (Map.Entry<UUID, JailManager.JailEntry> e : JailManager.getInstance().getAllJailed().entrySet()) {
            out.add(new Row(e.getKey(), nameOf(admin.level().getServer(), e.getKey()), e.getValue()));
        }
        // The most recently jailed first.
        out.sort((a, b) -> Long.compare(b.entry().timestamp(), a.entry().timestamp()));
        rows = out;
    }

    /**
     * Tries the online player's name, then the offline cache's name, then the first 8 characters
     * of the UUID string, such as "123e4567" for "123e4567-e89b-...".
     */
    static String nameOf(@Nullable MinecraftServer server, UUID uuid) {
        ServerPlayer online = server == null ? null : server.getPlayerList().getPlayer(uuid);
        if (online != null) return online.getName().getString();
        OfflinePlayerManager.CachedPlayerSummary cached = OfflinePlayerManager.getInstance().getCache().get(uuid);
        return cached != null ? cached.name() : uuid.toString().substring(0, 8);
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "jail.list.empty";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        Row row = rows.get(index);
        JailManager.JailEntry e = row.entry();
        // Online status is checked at every render, unlike the name, which comes from reload.
        boolean online = admin.level().getServer() != null
                && admin.level().getServer().getPlayerList().getPlayer(row.uuid()) != null;
        ItemBuilder b = ItemBuilder.of(SkullCache.createSkull(row.uuid(), row.name()))
                .name(Component.literal("§c" + row.name()))
                .addLore(Component.literal(online ? ("§a" + t("jail.overview.online")) : ("§8" + t("jail.overview.offline"))));
        b.addLore(Component.literal("§7" + t("jail.reason.label") + " §f" + e.reason()));
        b.addLore(Component.literal("§7" + t("jail.overview.by") + " §e" + e.jailedBy()));
        // A duration of zero or less marks a permanent sentence, which shows no remaining time and
        // no extend hints below.
        b.addLore(Component.literal(e.durationMs() > 0
                ? ("§7" + t("jail.remaining") + " §f" + TextFormatter.formatMs(e.getRemainingMs()))
                : ("§4" + t("jail.permanent"))));
        b.addLore(Component.literal("§8" + date(e.timestamp())));
        b.addLore(Component.literal(""));
        // The armed row shows the confirm text in place of the release hint.
        b.addLore(Component.literal(row.uuid().equals(pendingRelease)
                ? ("§c" + t("misc.confirm")) : ("§a" + t("jail.overview.release"))));
        if (e.durationMs() > 0L) {
            b.addLore(Component.literal("§e" + t("jail.overview.extend15")));
            b.addLore(Component.literal("§e" + t("jail.overview.extend60")));
            b.addLore(Component.literal("§e" + t("jail.overview.extend_custom")));
        }
        getContainer().setItem(slot, b.build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        if (!AdminPermissions.JAIL.check(admin)) return;
        MinecraftServer server = admin.level().getServer();
        if (server == null) return;
        Row row = rows.get(index);
        // Shift-clicks arrive as QUICK_MOVE, which separates them from plain clicks with the same
        // button.
        boolean shift = clickType == ContainerInput.QUICK_MOVE;

        if (!shift && button == 0) {
            // Releasing needs a second click to confirm.
            if (!row.uuid().equals(pendingRelease)) {
                pendingRelease = row.uuid();
                rebuild();
                return;
            }
            pendingRelease = null;
            release(server, row);
            return;
        }
        // Every other kind of click disarms the pending release, so a later left-click must arm
        // again.
        pendingRelease = null;
        if (row.entry().durationMs() <= 0L) {
            // A permanent sentence has nothing to add time onto.
            admin.sendSystemMessage(ArcadiaMessages.error(t("jail.extend.permanent").replace("%player%", row.name())));
            rebuild();
            return;
        }
        // The callback captures the UUID and name rather than the row, and checks permission and
        // server again because it runs when the answer arrives.
        if (shift && button == 1) {
            UUID target = row.uuid();
            String name = row.name();
            admin.closeContainer();
            ChatListener.ask(admin, t("jail.extend.prompt").replace("%player%", name), (p, text) -> {
                if (!AdminPermissions.JAIL.check(p) || p.level().getServer() == null) return;
                long ms = parseDuration(text);
                if (ms <= 0L) {
                    // Blank input cancels without an error, other unparsable text reports
                    // jail.extend.bad, and both paths reopen the menu.
                    if (!text.isBlank()) p.sendSystemMessage(ArcadiaMessages.error(LanguageHelper.getText("jail.extend.bad", p)));
                } else {
                    extend(p, p.level().getServer(), target, name, ms);
                }
                open(p);
            });
            return;
        }
        // Otherwise shift-clicks add an hour and plain clicks a quarter hour; reload picks up the
        // new end time before redrawing.
        extend(admin, server, row.uuid(), row.name(), shift ? HOUR : QUARTER_HOUR);
        reload();
        rebuild();
    }

    private void release(MinecraftServer server, Row row) {
        // Both outcomes message the admin, but the list refreshes only if this menu is still the
        // admin's open container.
        Sanctions.unjailEverywhere(admin, server, row.uuid(), row.name(), released -> {
            if (released) {
                admin.sendSystemMessage(ArcadiaMessages.success(LanguageHelper.getText("jail.unjail.success", admin).replace("%player%", row.name())));
                SoundHelper.success(admin);
            } else {
                admin.sendSystemMessage(ArcadiaMessages.error(LanguageHelper.getText("jail.not_jailed", admin).replace("%player%", row.name())));
            }
            if (admin.containerMenu != this) return;
            reload();
            rebuild();
        });
    }

    /** Adds time to an active sentence and reports the result to the admin. */
    static void extend(ServerPlayer admin, MinecraftServer server, UUID target, String name, long ms) {
        // extendJail yields null when the target is not jailed, which is reported instead of a
        // success.
        JailManager.JailEntry entry = Sanctions.extendJail(admin, server, target, name, ms);
        if (entry == null) {
            admin.sendSystemMessage(ArcadiaMessages.error(LanguageHelper.getText("jail.not_jailed", admin).replace("%player%", name)));
            return;
        }
        // %time% is the amount added and %left% the remaining time after the extension.
        admin.sendSystemMessage(ArcadiaMessages.success(LanguageHelper.getText("jail.extended", admin)
                .replace("%player%", name)
                .replace("%time%", TextFormatter.formatMs(ms))
                .replace("%left%", TextFormatter.formatMs(entry.getRemainingMs()))));
        SoundHelper.success(admin);
    }

    /**
     * Parses a duration into milliseconds. Accepts unit suffixes
     * ({@code 1h30m}, {@code 2w}, ... with s, m, h, d, w) and a bare number,
     * which means minutes. Returns 0 for invalid input.
     */
    public static long parseDuration(String text) {
        // Case and all spaces are dropped first, so "1H 30M" reads as "1h30m".
        String s = text == null ? "" : text.trim().toLowerCase(Locale.ROOT).replace(" ", "");
        if (s.isEmpty()) return 0L;
        try {
            // A bare number means minutes: "90" gives 5,400,000 ms. A number too long for a long
            // or any overflow below throws and yields 0 through the catch.
            if (s.chars().allMatch(Character::isDigit)) return Math.multiplyExact(Long.parseLong(s), 60_000L);
            long total = 0L;
            // n holds the number being read, or -1 while no digit has been seen since the last
            // unit.
            long n = -1L;
            for (char c : s.toCharArray()) {
                if (Character.isDigit(c)) {
                    n = Math.addExact(n < 0L ? 0L : Math.multiplyExact(n, 10L), c - '0');
                    continue;
                }
                // A unit with no number before it, as in "h" or "1hm", makes the whole input
                // invalid.
                if (n < 0L) return 0L;
                long unit = switch (c) {
                    case 's' -> 1000L;
                    case 'm' -> 60_000L;
                    case 'h' -> HOUR;
                    case 'd' -> 86_400_000L;
                    case 'w' -> 86_400_000L * 7L;
                    default -> -1L;
                };
                if (unit < 0L) return 0L;
                // Example "1h30m": 'h' adds 1 × 3,600,000, then '3' and '0' build 30 and 'm' adds
                // 30 × 60,000, giving 5,400,000.
                total = Math.addExact(total, Math.multiplyExact(n, unit));
                n = -1L;
            }
            // Digits left without a unit, as in "1h30", make the input invalid and return 0.
            return n >= 0L ? 0L : total;
        } catch (NumberFormatException | ArithmeticException e) {
            return 0L;
        }
    }

    @Override
    protected void renderExtraControls() {
        // With a jail location set the button is an ender pearl, otherwise gray dye with a hint
        // that none is set.
        boolean set = JailManager.getInstance().hasJailLocation();
        getContainer().setItem(SLOT_TELEPORT, ItemBuilder.of(set ? Items.ENDER_PEARL : (ItemLike) Items.DYE.gray())
                .name(Component.literal((set ? "§d" : "§7") + t("jail.overview.tp")))
                .addLore(Component.literal(set ? "" : ("§8" + t("jail.overview.tp.none")))).build());
    }

    @Override
    protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        if (slot != SLOT_TELEPORT || !AdminPermissions.JAIL.check(admin) || admin.level().getServer() == null) return;
        // A false result is reported as a missing jail location; on success the menu closes.
        if (JailManager.getInstance().teleportToJail(admin, admin.level().getServer())) {
            admin.closeContainer();
            SoundHelper.success(admin);
        } else {
            admin.sendSystemMessage(ArcadiaMessages.error(t("jail.no_location")));
        }
    }

    @Override
    protected void goBack() {
        StaffToolsMenu.open(admin);
    }
}
