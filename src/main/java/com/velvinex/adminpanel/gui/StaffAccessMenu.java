/*
 * Lists every AdminPermissions node for one subject player, grouped by required role, with granted
 * or denied state, the source of that state, the node's default role and its raw node string.
 * open() shows another player only when the viewer holds ACCESS_OTHERS; otherwise it shows the
 * viewer's own access. The rows are sorted once in the constructor and then rendered page by page,
 * with a summary card in a separate slot. The page layout marks every row as read-only INFO and
 * adds a section heading wherever the required role changes; clicks on rows do nothing, and back
 * returns to the staff tools menu.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.staff.StaffRole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * "What do I have?" — every {@link AdminPermissions} node for one player: granted or
 * denied, the source of that status, the default role for the node, and the node itself.
 */
public class StaffAccessMenu extends PagedMenu {

    /** Summary slot for the shown player; the rows never use it. */
    private static final int SLOT_SUMMARY = 47;

    public static void open(ServerPlayer viewer, ServerPlayer subject) {
        // A request for another player without ACCESS_OTHERS silently falls back to showing the
        // viewer.
        ServerPlayer shown = (subject == viewer || AdminPermissions.ACCESS_OTHERS.check(viewer))
                ? subject : viewer;
        viewer.openMenu(new SimpleMenuProvider((id, inv, p) -> new StaffAccessMenu(id, inv, (ServerPlayer) p, shown),
                PanelTitles.of(LanguageHelper.getText("access.title", viewer) + ": " + shown.getName().getString())));
    }

    private final ServerPlayer subject;
    private final List<AdminPermissions> rows;

    public StaffAccessMenu(int id, Inventory playerInv, ServerPlayer admin, ServerPlayer subject) {
        super(id, playerInv, admin);
        this.subject = subject;
        // Group by required role level (no role last), then in enum order.
        List<AdminPermissions> sorted = new ArrayList<>(Arrays.asList(AdminPermissions.values()));
        // Nodes with no required role rank 99, so they come after any role with a lower level;
        // ties keep enum declaration order.
        sorted.sort(Comparator.comparingInt((AdminPermissions p) -> rank(p.requiredRole()))
                .thenComparing(Enum::ordinal));
        rows = sorted;
        rebuild();
    }

    private static int rank(StaffRole role) {
        return role == null ? 99 : role.getLevel();
    }

    @Override protected int contentSize() { return rows.size(); }

    @Override
    protected void renderEntry(int index, int slot) {
        AdminPermissions perm = rows.get(index);
        AdminPermissions.Source source = perm.source(subject);
        // Gamemaster-level operators always show as granted, whatever the source reports.
        boolean granted = Commands.LEVEL_GAMEMASTERS.check(subject.permissions()) || source.granted;
        StaffRole required = perm.requiredRole();

        // Lime dye marks granted and gray marks denied; the source line is green or red to match.
        ItemBuilder b = ItemBuilder.of(granted ? Items.DYE.lime() : Items.DYE.gray())
                .name(Component.literal((granted ? "§a" : "§7") + label(perm)))
                .addLore(Component.literal((granted ? "§a" : "§c")
                        + t("access.source." + source.name().toLowerCase(Locale.ROOT))))
                .addLore(Component.literal("§7" + t("access.default") + " §f"
                        + (required == null ? t("access.role.none") : roleName(required))))
                .addLore(Component.literal("§8" + perm.node));
        getContainer().setItem(slot, b.build());
    }

    /**
     * Rows are read-only, so clicks are ignored.
     */
    @Override protected void onEntryClick(int index, int button, ContainerInput clickType) {}

    @Override
    protected void renderExtraControls() {
        StaffRole role = AdminPermissions.roleOf(subject);
        // The count uses each node's own check for the subject, over all nodes rather than only
        // the current page.
        long granted = rows.stream().filter(p -> p.check(subject)).count();
        // Operators get a nether star and the operator label; others show their staff role, or
        // none if roleOf gives a non-staff role.
        ItemBuilder b = ItemBuilder.of(Commands.LEVEL_GAMEMASTERS.check(subject.permissions())
                        ? Items.NETHER_STAR : Items.NAME_TAG)
                .name(Component.literal("§6§l" + subject.getName().getString()))
                .addLore(Component.literal("§7" + t("access.role") + " §f"
                        + (Commands.LEVEL_GAMEMASTERS.check(subject.permissions()) ? t("access.operator")
                        : role.isStaff() ? roleName(role) : t("access.role.none"))))
                .addLore(Component.literal("§7" + t("access.count") + " §a" + granted + " §7/ §f" + rows.size()))
                .addLore(Component.literal("§7" + t(AdminConfig.get().staffRoleAccess
                        ? "access.roles_on" : "access.roles_off")))
                .addLore(Component.literal("§7" + t("access.explain")));
        // SLOT_SUMMARY is outside the row slots, so it is drawn once per render alongside the
        // paged rows.
        getContainer().setItem(SLOT_SUMMARY, b.build());
    }

    @Override
    public PanelLayout panelLayout() {
        // Every row position on the page is marked INFO before any section heading is added.
        PanelLayout.Builder b = PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT).summary(SLOT_SUMMARY)
                .help(t("help.access")).kindRange(0, PAGE_SIZE - 1, PanelLayout.Kind.INFO);
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, rows.size());
        StaffRole last = StaffRole.NONE;
        boolean first = true;
        for (int i = start; i < end; i++) {
            StaffRole r = rows.get(i).requiredRole();
            // The first flag forces a heading on the first row of every page, even when it
            // continues the previous page's role. Example: roles A, A, B give headings at
            // positions 0 and 2.
            if (first || r != last) {
                b.section(i - start, t("access.section") + " "
                        + (r == null ? t("access.role.none") : roleName(r)));
                last = r;
                first = false;
            }
        }
        return b.build();
    }

    @Override
    protected void goBack() {
        // Back always leads to the staff tools menu, whichever menu opened this one.
        StaffToolsMenu.open(admin);
    }

    private String label(AdminPermissions perm) {
        String key = "perm." + perm.name().toLowerCase(Locale.ROOT);
        String text = t(key);
        // When t returns the key unchanged, the raw node string is used as the label.
        return text.equals(key) ? perm.node : text;
    }

    private String roleName(StaffRole role) {
        return t("access.role." + role.name().toLowerCase(Locale.ROOT));
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
