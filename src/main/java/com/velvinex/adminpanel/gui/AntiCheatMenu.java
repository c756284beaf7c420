/*
 * Shows recorded anti-cheat reports in a paged chest menu whose mode is fixed when it is built: a
 * null subject gives a roster of per-player summaries, and a UUID gives that player's individual
 * reports. The constructor fills the live list with reload and then draws it with rebuild, and the
 * paging overrides all read whichever list belongs to the current mode. Clicking a roster head
 * reopens the menu in player mode. Back returns from a player to the roster, and from the roster
 * to the staff tools. The toggle and clear controls re-check the manage permission, write an audit
 * entry, redraw, and push the layout with PanelLayoutSync.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.anticheat.AntiCheat;
import com.velvinex.adminpanel.anticheat.Detection;
import com.velvinex.adminpanel.anticheat.ModpackProfile;
import com.velvinex.adminpanel.anticheat.SuspicionLog;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.RecordStore;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Anti-cheat console, in two registers. The overview lists players with recorded
 * reports; opening one player drills into their report history.
 */
public class AntiCheatMenu extends PagedMenu {

    /** The menu's own bottom-row controls: the anticheat switch, its status and the clear button. */
    private static final int SLOT_TOGGLE = 46;
    private static final int SLOT_STATUS = 47;
    private static final int SLOT_CLEAR = 51;

    /** Column width for evidence lines in the lore. */
    private static final int EVIDENCE_WIDTH = 40;

    /** {@code null} = the roster; otherwise one player's reports. */
    @Nullable
    private final UUID subject;
    /**
     * Display name of the subject, read only for the clear audit text; it is null in roster mode,
     * just like subject.
     */
    @Nullable
    private final String subjectName;

    /**
     * Only the list for the current mode is ever filled; the other keeps its empty List.of()
     * value.
     */
    private List<SuspicionLog.Summary> rows = List.of();
    private List<RecordStore.Entry<SuspicionLog.Suspicion>> reports = List.of();

    /**
     * Opens the roster mode by passing null for both subject and name.
     */
    public static void openOverview(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new AntiCheatMenu(id, inv, (ServerPlayer) p, null, null),
                PanelTitles.of(LanguageHelper.getText("anticheat.menu.title", admin))));
    }

    /**
     * The title is the same as the roster's, with ": " and the player's name added.
     */
    public static void openPlayer(ServerPlayer admin, UUID target, String targetName) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new AntiCheatMenu(id, inv, (ServerPlayer) p, target, targetName),
                PanelTitles.of(LanguageHelper.getText("anticheat.menu.title", admin) + ": " + targetName)));
    }

    public AntiCheatMenu(int id, Inventory playerInv, ServerPlayer admin,
                         @Nullable UUID subject, @Nullable String subjectName) {
        super(id, playerInv, admin);
        this.subject = subject;
        this.subjectName = subjectName;
        // reload has to run before rebuild, because rebuild draws from rows or reports, and both
        // start empty.
        reload();
        rebuild();
    }

    private void reload() {
        if (subject != null) {
            reports = SuspicionLog.forPlayer(subject);
        } else {
            // Only the roster list is refreshed here, so reports stays empty in this mode.
            rows = SuspicionLog.summaries(200);
        }
    }

    @Override
    protected int contentSize() {
        // The count follows the same mode switch as reload, so paging never indexes into the
        // unused list.
        return subject != null ? reports.size() : rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "anticheat.menu.empty";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        if (subject != null) {
            renderReport(reports.get(index), slot);
            return;
        }
        // A roster head shows the player's report count, their latest detection and its time, and
        // a hint to open their reports.
        SuspicionLog.Summary row = rows.get(index);
        Detection last = Detection.byId(row.lastDetection());
        // The name is red from three reports up and gold below that: a count of 2 gives gold and 3
        // gives red. An unknown detection id is shown raw, because byId returns null for it.
        ItemBuilder b = ItemBuilder.of(SkullCache.createSkull(row.player(), row.name()))
                .name(Component.literal((row.count() >= 3 ? "§c" : "§6") + row.name()))
                .addLore(Component.literal("§7"
                        + t("anticheat.menu.reports").replace("%count%", Integer.toString(row.count()))))
                .addLore(Component.literal("§7" + t("anticheat.menu.last").replace("%detection%",
                        last == null ? row.lastDetection() : t(last.labelKey()))))
                .addLore(Component.literal("§8" + date(row.lastAt())))
                .addLore(Component.literal("§8" + t("anticheat.menu.open")));
        getContainer().setItem(slot, b.build());
    }

    /**
     * A report shows the detection family's icon, or paper for an unknown id, then the confidence,
     * the wrapped evidence, any notable response, and the entry's creation time.
     */
    private void renderReport(RecordStore.Entry<SuspicionLog.Suspicion> entry, int slot) {
        SuspicionLog.Suspicion report = entry.payload();
        Detection detection = Detection.byId(report.detection());
        ItemBuilder b = ItemBuilder.of(detection == null ? Items.PAPER : detection.family().icon())
                .name(Component.literal("§c" + (detection == null ? report.detection() : t(detection.labelKey()))))
                .addLore(Component.literal("§7"
                        + t("anticheat.player.confidence").replace("%confidence%", Integer.toString(report.confidence()))));
        for (String line : wrap(report.evidence())) {
            b.addLore(Component.literal("§f" + line));
        }
        // A response is listed only when it is non-blank and is neither "alert" nor "log"; only
        // other response values reach the lore.
        if (report.response() != null && !report.response().isBlank()
                && !report.response().equals("alert") && !report.response().equals("log")) {
            b.addLore(Component.literal("§e"
                    + t("anticheat.player.response").replace("%action%", report.response())));
        }
        b.addLore(Component.literal("§8" + date(entry.createdAt())));
        getContainer().setItem(slot, b.build());
    }

    /**
     * Greedy word wrap at EVIDENCE_WIDTH, splitting on single spaces, with null or blank text
     * giving no lines. For example, a 35-char line plus a 5-char word needs 35+5+1=41, which is
     * over 40, so the line is flushed; a 4-char word fits exactly at 40. A single word longer than
     * 40 is never cut and sits alone on its line.
     */
    private static List<String> wrap(String text) {
        if (text == null || text.isBlank()) return List.of();
        List<String> out = new ArrayList<>(3);
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // Checking for a non-empty line keeps an overlong first word from flushing an empty
            // line.
            if (line.length() + word.length() + 1 > EVIDENCE_WIDTH && line.length() > 0) {
                out.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) out.add(line.toString());
        return out;
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        if (subject != null) return; // a report has nothing to drill into
        SuspicionLog.Summary row = rows.get(index);
        // The current container is closed first, and the player view is then opened from the
        // clicked row's UUID and name.
        admin.closeContainer();
        openPlayer(admin, row.player(), row.name());
    }

    @Override
    protected void renderExtraControls() {
        ItemBuilder status = ItemBuilder.of(Items.CLOCK)
                .name(Component.literal("§b" + t("anticheat.menu.status")));
        // When the anti-cheat is disabled, the status shows only the off line and skips the cost,
        // watch and modpack details.
        if (!AdminConfig.get().anticheatEnabled) {
            status.addLore(Component.literal("§c" + t("anticheat.menu.status.off")));
        } else {
            // What the checks currently cost per tick.
            status.addLore(Component.literal("§7" + t("anticheat.menu.status.cost")
                    .replace("%micros%", String.format("%.0f", AntiCheat.averageMicrosPerTick()))));
            // The watched count is the number of profiles AntiCheat currently holds.
            status.addLore(Component.literal("§7" + t("anticheat.menu.status.watched")
                    .replace("%count%", Integer.toString(AntiCheat.profiles().size()))));
            if (AntiCheat.shedding()) {
                status.addLore(Component.literal("§e" + t("anticheat.menu.status.shedding")));
            }
            // The modpack profile's decisions; the first seven are listed, the rest counted.
            List<String> decisions = ModpackProfile.decisions();
            if (!decisions.isEmpty()) {
                status.addLore(Component.literal("§6" + t("anticheat.menu.status.modpack")));
                // At most seven decisions are listed; with ten, seven lines are shown followed by
                // "+ 3".
                int shown = Math.min(7, decisions.size());
                for (int i = 0; i < shown; i++) {
                    status.addLore(Component.literal("§8" + decisions.get(i)));
                }
                if (decisions.size() > shown) {
                    status.addLore(Component.literal("§8+ " + (decisions.size() - shown)));
                }
            }
        }
        getContainer().setItem(SLOT_STATUS, status.build());

        // The flag is read again here so the toggle's icon, colour and label all match the same
        // state: a torch in green when on, a lever in red when off.
        boolean on = AdminConfig.get().anticheatEnabled;
        ItemBuilder toggle = ItemBuilder.of(on ? Items.REDSTONE_TORCH : Items.LEVER)
                .name(Component.literal((on ? "§a" : "§c") + t("anticheat.menu.toggle")))
                .addLore(Component.literal((on ? "§a" : "§c")
                        + t(on ? "anticheat.menu.toggle.on" : "anticheat.menu.toggle.off")));
        // Only the hint depends on permission here; the click handler checks the permission again
        // before acting.
        if (AdminPermissions.ANTICHEAT_MANAGE.check(admin)) {
            toggle.addLore(Component.literal("§8" + t("anticheat.menu.toggle.hint")));
        }
        getContainer().setItem(SLOT_TOGGLE, toggle.build());

        // The clear button is placed only in player mode and only for admins who can manage, so
        // slot 51 stays empty otherwise.
        if (subject != null && AdminPermissions.ANTICHEAT_MANAGE.check(admin)) {
            getContainer().setItem(SLOT_CLEAR, ItemBuilder.of(Items.LAVA_BUCKET)
                    .name(Component.literal("§c" + t("anticheat.menu.clear"))).build());
        }
    }

    @Override
    protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        if (slot == SLOT_TOGGLE) {
            if (!AdminPermissions.ANTICHEAT_MANAGE.check(admin)) return;
            // The new state is the opposite of the config flag, and the reason string passed to
            // setEnabled names the admin.
            boolean next = !AdminConfig.get().anticheatEnabled;
            AntiCheat.setEnabled(next, "switched from the panel by " + admin.getName().getString());
            AuditManager.recordServer(admin, AdminAction.CLIENT_MODS,
                    "anti-cheat switched " + (next ? "on" : "off"));
            admin.sendSystemMessage(ArcadiaMessages.info(t("anticheat.menu.toggle.done")
                    .replace("%state%", t(next ? "anticheat.menu.toggle.on" : "anticheat.menu.toggle.off"))));
            SoundHelper.success(admin);
            // rebuild redraws the toggle and status items, and the layout is sent again because
            // panelLayout includes the toggle's on/off state.
            rebuild();
            PanelLayoutSync.send(admin, this);
        } else if (slot == SLOT_CLEAR && subject != null) {
            if (!AdminPermissions.ANTICHEAT_MANAGE.check(admin)) return;
            // The number of cleared entries is used in both the audit text and the admin's
            // message.
            int cleared = SuspicionLog.clear(subject);
            AuditManager.recordServer(admin, AdminAction.CLIENT_MODS,
                    "anti-cheat reports cleared for " + subjectName + " (" + cleared + ")");
            admin.sendSystemMessage(ArcadiaMessages.info(t("anticheat.menu.cleared")
                    .replace("%count%", Integer.toString(cleared))));
            SoundHelper.success(admin);
            // reload runs before rebuild so reports no longer holds the cleared entries when the
            // page is redrawn.
            reload();
            rebuild();
            PanelLayoutSync.send(admin, this);
        }
    }

    @Override
    public PanelLayout panelLayout() {
        // The clear slot is declared as danger in both modes, although the item is placed only in
        // player mode; the toggle slot carries the current enabled flag.
        return PanelLayout.builder()
                .back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .toggle(SLOT_TOGGLE, AdminConfig.get().anticheatEnabled).info(SLOT_STATUS).danger(SLOT_CLEAR)
                .build();
    }

    @Override
    protected void goBack() {
        // Back from one player returns to the roster, and back from the roster leaves for the
        // staff tools menu.
        if (subject != null) {
            openOverview(admin);
        } else {
            StaffToolsMenu.open(admin);
        }
    }

    /**
     * Translates a key for the viewing admin, since every label in this menu is localised per
     * viewer.
     */
    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
