package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Base of every panel list: a 6-row chest whose slots 0–44 show one page of entries
 * (entry index = page * 45 + slot) above a control row with previous page (45), back (49)
 * and next page (53); the other control slots belong to the menu.
 *
 * <p>Items are display only: clicks are routed to the menu's handlers and never move a stack,
 * so nothing can be taken out or put in.
 */
public abstract class PagedMenu extends ChestMenu implements PanelLayout.Provider {

    /** Content slots per page: the five rows above the control row. */
    protected static final int PAGE_SIZE = 45;
    protected static final int SLOT_PREV = 45;
    protected static final int SLOT_BACK = 49;
    protected static final int SLOT_NEXT = 53;
    /** The empty-list notice sits in the middle of the content area. */
    private static final int SLOT_EMPTY = 22;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    protected final ServerPlayer admin;
    protected int page;

    protected PagedMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(MenuType.GENERIC_9x6, id, playerInv, new SimpleContainer(54), 6);
        this.admin = admin;
    }

    /** Number of entries in the whole list. */
    protected abstract int contentSize();

    /** Draws entry {@code index} into content slot {@code slot}. */
    protected abstract void renderEntry(int index, int slot);

    /** A click on entry {@code index}; button 0 is a left click, 1 a right click. */
    protected abstract void onEntryClick(int index, int button, ContainerInput clickType);

    /** Lang key of the notice shown when the list is empty. */
    protected String emptyMessageKey() {
        return "list.empty";
    }

    /** Draws the menu's own controls in the bottom row; runs last in {@link #rebuild()}. */
    protected void renderExtraControls() {
        // Plain lists have no controls beyond prev / back / next.
    }

    /** A click on a bottom-row slot other than prev, back and next. */
    protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        // Plain lists have no controls beyond prev / back / next.
    }

    /** Where Back leads: the staff tools hub unless the menu names another parent. */
    protected void goBack() {
        StaffToolsMenu.open(admin);
    }

    private int pageCount() {
        return Math.max(1, (contentSize() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** Clears the chest and draws the current page, the navigation, the empty notice and the extras. */
    protected void rebuild() {
        // A list that shrank (filter, removal) may leave the page past the end.
        page = Math.max(0, Math.min(page, pageCount() - 1));
        getContainer().clearContent();
        int size = contentSize();
        for (int slot = 0; slot < PAGE_SIZE; slot++) {
            int index = page * PAGE_SIZE + slot;
            if (index >= size) break;
            renderEntry(index, slot);
        }
        if (size == 0) {
            getContainer().setItem(SLOT_EMPTY, ItemBuilder.of(Items.BARRIER)
                    .name(Component.literal("§7" + text(emptyMessageKey()))).build());
        }
        if (page > 0) {
            getContainer().setItem(SLOT_PREV, ItemBuilder.of(Items.ARROW)
                    .name(Component.literal("§e" + text("menu.prev"))).build());
        }
        getContainer().setItem(SLOT_BACK, ItemBuilder.of(Items.OAK_DOOR)
                .name(Component.literal("§c" + text("menu.back"))).build());
        if (page < pageCount() - 1) {
            getContainer().setItem(SLOT_NEXT, ItemBuilder.of(Items.ARROW)
                    .name(Component.literal("§e" + text("menu.next"))).build());
        }
        renderExtraControls();
    }

    /** An epoch time as {@code yyyy-MM-dd HH:mm} in the server's zone. */
    protected String date(long epochMs) {
        return DATE.format(Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()));
    }

    @Override
    public PanelLayout panelLayout() {
        // Searchable lists also tell the client to send its search box to the server.
        if (this instanceof PanelLayout.Searchable) {
            return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT).serverSearch().build();
        }
        return PanelLayout.pagedDefault();
    }

    /** Routes the click; the default slot handling is never run, so no stack moves. */
    @Override
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        if (player != admin || slotId < 0 || slotId >= 54) return;
        if (slotId < PAGE_SIZE) {
            int index = page * PAGE_SIZE + slotId;
            if (index < contentSize()) onEntryClick(index, button, clickType);
        } else if (slotId == SLOT_PREV) {
            if (page > 0) {
                page--;
                rebuild();
                PanelLayoutSync.send(admin, this);
            }
        } else if (slotId == SLOT_NEXT) {
            if (page < pageCount() - 1) {
                page++;
                rebuild();
                PanelLayoutSync.send(admin, this);
            }
        } else if (slotId == SLOT_BACK) {
            goBack();
        } else {
            onExtraControlClick(slotId, button, clickType);
        }
    }

    /** Shift-clicks move nothing in or out of a panel. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player == admin && player.isAlive();
    }

    private String text(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
