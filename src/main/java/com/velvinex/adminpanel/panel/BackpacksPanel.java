package com.velvinex.adminpanel.panel;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BackpackCompat;
import com.velvinex.adminpanel.util.InventoryAccess;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.ui.PanelButton;
import com.velvinex.lib.ui.PanelButtonStyle;
import com.velvinex.lib.ui.PanelEntry;
import com.velvinex.lib.ui.PanelProvider;
import com.velvinex.lib.ui.PanelService;
import com.velvinex.lib.ui.PanelSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Lets the admin browse every backpack the target carries in their
 * inventory or ender chest, and pull items out of them.
 *
 * <p>Two views in one panel: the list of backpacks (icon + stack count),
 * and one backpack's contents (items the admin can remove when allowed
 * to edit inventories — each remove writes an audit line).
 *
 * <p>The list needs the target online; item counts and contents are
 * resolved against the server's registries.
 */
public final class BackpacksPanel implements PanelProvider {

    /**
     * Button refs are negative, so they stay apart from entry refs, which are row indices starting
     * at 0.
     */
    private static final int BUTTON_CLOSE = -1;
    private static final int BUTTON_BACK = -2;

    private final ServerPlayer admin;
    private final UUID targetUuid;
    private final String targetName;

    /** Row index -> backpack (the list view's click refs). */
    private final List<BackpackCompat.Stored> backpacks = new ArrayList<>();

    /** Parallel to {@link #backpacks}: the matching backpack item, for the icon. Empty when none was found. */
    private final List<ItemStack> icons = new ArrayList<>();

    /** The backpack currently displayed, or null for the list view. */
    private BackpackCompat.Stored opened;

    /** The opened backpack's items (parallel to the contents view's rows). */
    private List<BackpackCompat.Entry> openedItems = List.of();

    private BackpacksPanel(ServerPlayer admin, UUID targetUuid, String targetName) {
        this.admin = admin;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    /** Open the backpack list for the given (online) target. */
    public static void open(ServerPlayer admin, ServerPlayer target) {
        PanelService.open(admin, new BackpacksPanel(admin, target.getUUID(), target.getName().getString()));
    }

    /** Whether the target carries any backpack; false when the backpack mod isn't loaded. */
    public static boolean hasBackpacks(ServerPlayer target) {
        if (!BackpackCompat.isLoaded()) {
            return false;
        }
        return !BackpackCompat.capture(InventoryAccess.readOnline(target), InventoryAccess.readOnlineEnder(target))
                .isEmpty();
    }

    @Override
    public PanelSpec build(ServerPlayer viewer) {
        return opened == null ? buildList(viewer) : buildContents(viewer);
    }

    private PanelSpec buildList(ServerPlayer viewer) {
        // Both lists are rebuilt on every list render. A ref passed to onEntry therefore means row
        // ref of the list built last.
        backpacks.clear();
        icons.clear();
        // The target is looked up again by UUID on every build because the panel can stay open
        // after they log out.
        ServerPlayer target = viewer.level().getServer().getPlayerList().getPlayer(targetUuid);
        PanelSpec.Builder builder = PanelSpec.builder(
                        Component.literal(text("backpacks.title")).withStyle(ChatFormatting.GOLD))
                .subtitle(Component.literal(targetName).withStyle(ChatFormatting.GRAY));
        if (target == null) {
            // The target is no longer online.
            builder.entry(PanelEntry.of(0, ItemStack.EMPTY,
                            Component.literal(text("backpacks.offline")).withStyle(ChatFormatting.RED))
                    .disabled());
            builder.button(closeButton());
            return builder.build();
        }
        ItemStack[] main = InventoryAccess.readOnline(target);
        ItemStack[] ender = InventoryAccess.readOnlineEnder(target);
        List<BackpackCompat.Stored> found = BackpackCompat.capture(main, ender);
        for (BackpackCompat.Stored stored : found) {
            // The ref is this backpack's index in backpacks, and onEntry depends on that to find
            // it again.
            int ref = backpacks.size();
            backpacks.add(stored);
            // The backpack's own item distinguishes the rows; without one
            // the row falls back to a generic label.
            ItemStack icon = iconFor(stored.uuid(), main, ender);
            icons.add(icon);
            // This counts stack entries, not the total number of items. A backpack holding 3
            // stacks of 64 shows "3".
            int count = BackpackCompat.readItems(stored.contents(), viewer.level().getServer().registryAccess()).size();
            builder.entry(new PanelEntry(
                    ref,
                    icon,
                    icon.isEmpty() ? Component.literal(text("backpacks.one")) : icon.getHoverName().copy(),
                    List.of(Component.literal(count + " " + text("backpacks.stacks")).withStyle(ChatFormatting.GRAY)),
                    Component.empty(),
                    0,
                    true));
        }
        // This placeholder uses ref 0 and is disabled. backpacks is empty here, so onEntry's
        // bounds check would ignore it anyway.
        if (found.isEmpty()) {
            builder.entry(PanelEntry.of(0, ItemStack.EMPTY,
                            Component.literal(text("backpacks.none")).withStyle(ChatFormatting.GRAY))
                    .disabled());
        }
        builder.button(closeButton());
        return builder.build();
    }

    private PanelSpec buildContents(ServerPlayer viewer) {
        // Contents are re-read from the opened snapshot on each build, so openedItems index i
        // matches row i, the same list onEntry reads from.
        openedItems = BackpackCompat.readItems(opened.contents(),
                viewer.level().getServer().registryAccess());
        PanelSpec.Builder builder = PanelSpec.builder(
                        Component.literal(text("backpacks.contents")).withStyle(ChatFormatting.GOLD))
                .subtitle(Component.literal(targetName + " · " + openedItems.size() + " " + text("backpacks.stacks"))
                        .withStyle(ChatFormatting.GRAY));
        // This only decides what is shown. onEntry checks the permission again because it may have
        // changed since the panel was built.
        boolean mayEdit = AdminPermissions.INV_EDIT.check(admin);
        for (int i = 0; i < openedItems.size(); i++) {
            ItemStack stack = openedItems.get(i).stack();
            List<Component> lore = new ArrayList<>(2);
            lore.add(Component.literal("x" + stack.getCount()).withStyle(ChatFormatting.DARK_GRAY));
            if (mayEdit) {
                lore.add(Component.literal(text("backpacks.take")).withStyle(ChatFormatting.RED));
            }
            // Handing the panel a copy keeps it from sharing the entry's stack.
            builder.entry(new PanelEntry(i, stack.copy(), stack.getHoverName().copy(), List.copyOf(lore), Component.empty(), 0, mayEdit));
        }
        // The placeholder ref 0 is rejected by onEntry's bounds check because openedItems is
        // empty.
        if (openedItems.isEmpty()) {
            builder.entry(PanelEntry.of(0, ItemStack.EMPTY,
                            Component.literal(text("backpacks.empty")).withStyle(ChatFormatting.GRAY))
                    .disabled());
        }
        builder.button(PanelButton.of(BUTTON_BACK, Component.literal(text("backpacks.back")), PanelButtonStyle.GHOST));
        builder.button(closeButton());
        return builder.build();
    }

    @Override
    public boolean showsModuleTabs() {
        return false;
    }

    @Override
    public void onEntry(ServerPlayer viewer, int ref, int button, Runnable refresh) {
        if (opened == null) {
            // List view: click a backpack to inspect it.
            if (ref >= 0 && ref < backpacks.size()) {
                opened = backpacks.get(ref);
                refresh.run();
            }
            return;
        }
        // The permission is re-checked at click time, not trusted from when the panel was built.
        if (!AdminPermissions.INV_EDIT.check(admin)) {
            return;
        }
        if (ref < 0 || ref >= openedItems.size()) {
            return;
        }
        BackpackCompat.Entry entry = openedItems.get(ref);
        // The text is captured before removeItem so the audit line names what was actually there.
        String removed = entry.stack().getCount() + "x " + entry.stack().getHoverName().getString();
        if (BackpackCompat.removeItem(opened, entry)) {
            AuditManager.record(admin, AdminAction.INV_EDIT, targetUuid, targetName,
                    "backpack " + opened.uuid() + ": removed " + removed);
            // The backpack is re-read so the next build shows the updated contents. If the re-read
            // returns null, the old snapshot stays opened.
            BackpackCompat.Stored reread = BackpackCompat.read(opened.uuid());
            if (reread != null) {
                opened = reread;
            }
        }
        // The view redraws even when removal failed.
        refresh.run();
    }

    @Override
    public void onButton(ServerPlayer viewer, int ref, int button, Runnable refresh) {
        if (ref == BUTTON_BACK) {
            // Clearing opened switches build to the list view, which rescans the target's
            // backpacks.
            opened = null;
            refresh.run();
            return;
        }
        if (ref == BUTTON_CLOSE) {
            PanelService.close(viewer);
        }
    }

    private PanelButton closeButton() {
        return PanelButton.of(BUTTON_CLOSE, Component.literal(text("backpacks.close")), PanelButtonStyle.GHOST);
    }

    /** A copy of the item whose contents id matches, searching inventory then ender chest; else empty. */
    private static ItemStack iconFor(UUID contents, ItemStack[] main, ItemStack[] ender) {
        // The inventory is searched before the ender chest, and the first matching stack wins. A
        // null array is skipped.
        for (ItemStack[] group : new ItemStack[][] {main, ender}) {
            if (group == null) {
                continue;
            }
            for (ItemStack stack : group) {
                if (contents.equals(BackpackCompat.contentsUuid(stack))) {
                    // The copy keeps the icon from being tied to the live inventory slot.
                    return stack.copy();
                }
            }
        }
        return ItemStack.EMPTY;
    }

    private String text(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
