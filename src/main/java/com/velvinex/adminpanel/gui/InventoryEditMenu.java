package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.InventoryAccess;
import com.velvinex.adminpanel.util.InventoryExtensions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * An online player's inventory, ender chest and extra equipment slots, one tab each (slots 46–48),
 * redrawn on each click. In an editable view with INV_EDIT, a click on one of the player's stacks
 * moves it into the viewer's inventory, and a click on one of the viewer's own stacks moves it into
 * the open tab (inventory or ender chest). Read-only views (find item) move nothing. An offline
 * player shows the offline notice.
 */
public class InventoryEditMenu extends PagedMenu {

    private static final String[] TABS = {"invedit.tab.inventory", "invedit.tab.ender", "invedit.tab.extra"};

    /** Whether {@code admin} may look into other players' inventories. */
    public static boolean canView(ServerPlayer admin) {
        return AdminPermissions.INV_EDIT.check(admin) || AdminPermissions.FIND_ITEM.check(admin);
    }

    public static void open(ServerPlayer admin, UUID target, String name, boolean readOnly) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new InventoryEditMenu(id, inv, (ServerPlayer) p, target, name, readOnly),
                PanelTitles.inventory(LanguageHelper.getText("invedit.tab.inventory", admin) + ": " + name)));
    }

    private final UUID target;
    private final String name;
    private final boolean readOnly;
    /** 0 inventory, 1 ender chest, 2 extra slots. */
    private int tab;

    public InventoryEditMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name, boolean readOnly) {
        super(id, playerInv, admin);
        this.target = target;
        this.name = name;
        this.readOnly = readOnly;
        rebuild();
    }

    private ServerPlayer live() {
        return admin.level().getServer() == null ? null : admin.level().getServer().getPlayerList().getPlayer(target);
    }

    /** The open tab's container; null on the extra-slots tab. */
    private Container container(ServerPlayer live) {
        return tab == 0 ? live.getInventory() : tab == 1 ? live.getEnderChestInventory() : null;
    }

    /** Every extra slot of the player, section after section (shown read-only). */
    private static List<ItemStack> extras(ServerPlayer live) {
        List<ItemStack> out = new ArrayList<>();
        for (InventoryExtensions.Section s : InventoryExtensions.sections(live)) {
            for (int i = 0; i < s.slots().size(); i++) out.add(s.slots().get(i));
        }
        return out;
    }

    private boolean editable() {
        return !readOnly && AdminPermissions.INV_EDIT.check(admin);
    }

    @Override
    protected int contentSize() {
        ServerPlayer live = live();
        if (live == null) return 0;
        Container c = container(live);
        return c != null ? c.getContainerSize() : extras(live).size();
    }

    @Override
    protected String emptyMessageKey() {
        return live() == null ? "player.offline" : "invedit.empty";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        ServerPlayer live = live();
        Container c = container(live);
        getContainer().setItem(slot, (c != null ? c.getItem(index) : extras(live).get(index)).copy());
    }

    @Override
    protected void renderExtraControls() {
        for (int i = 0; i < TABS.length; i++) {
            getContainer().setItem(46 + i, ItemBuilder.of(i == 0 ? Items.CHEST : i == 1 ? Items.ENDER_CHEST : Items.ARMOR_STAND)
                    .name(Component.literal((i == tab ? "§a" : "§7") + LanguageHelper.getText(TABS[i], admin))).build());
        }
    }

    @Override
    protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        if (slot >= 46 && slot < 46 + TABS.length) {
            tab = slot - 46;
            page = 0;
            rebuild();
            // The armour placeholders belong to the inventory tab only.
            PanelLayoutSync.send(admin, this);
        }
    }

    /**
     * The inventory tab marks the armour and offhand slots (36–40, feet first, as vanilla keeps
     * them) for their placeholders; an editable view shows the viewer's own inventory (slot 54).
     */
    @Override
    public PanelLayout panelLayout() {
        PanelLayout.Builder b = PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT);
        if (tab == 0) {
            String[] icons = {"boots", "leggings", "chestplate", "helmet", "shield"};
            for (int i = 0; i < icons.length; i++) {
                b.hint(36 + i, icons[i], "", LanguageHelper.getText("invedit.slot." + icons[i], admin));
            }
        }
        if (editable()) b.section(54, LanguageHelper.getText("invedit.own", admin));
        return b.build();
    }

    /** Editable: the player's stack moves to the viewer's inventory (what does not fit stays). */
    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        ServerPlayer live = live();
        Container c = live == null ? null : container(live);
        if (c != null && editable() && !c.getItem(index).isEmpty()) {
            ItemStack stack = c.getItem(index);
            String what = stack.getCount() + "x " + stack.getHoverName().getString();
            c.setItem(index, ItemStack.EMPTY);
            if (!admin.getInventory().add(stack) || !stack.isEmpty()) c.setItem(index, stack);
            moved(live, "took " + what);
        }
        rebuild();
    }

    /** Editable: a click on one of the viewer's own stacks (slots 54–89) puts it in the open tab's first empty slot. */
    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        ServerPlayer live = live();
        Container c = live == null ? null : container(live);
        if (player != admin || slotId < 54 || slotId >= slots.size() || c == null || !editable()) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        ItemStack stack = getSlot(slotId).getItem();
        for (int i = 0; i < c.getContainerSize() && !stack.isEmpty(); i++) {
            if (c.getItem(i).isEmpty()) {
                c.setItem(i, stack);
                getSlot(slotId).set(ItemStack.EMPTY);
                moved(live, "put " + stack.getCount() + "x " + stack.getHoverName().getString());
                break;
            }
        }
        rebuild();
    }

    private void moved(ServerPlayer live, String detail) {
        InventoryAccess.resync(live);
        InventoryAccess.resync(admin);
        AuditManager.record(admin, AdminAction.INV_EDIT, target, name, TABS[tab].substring("invedit.tab.".length()) + ": " + detail);
    }

    /** Read-only views (find item) go back to the search; others to the player's dossier. */
    @Override
    protected void goBack() {
        if (readOnly) {
            FindItemMenu.open(admin);
        } else {
            PlayerDetailMenu.open(admin, target, name, live() != null);
        }
    }
}
