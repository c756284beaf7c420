/*
 * Shows a read-only, paged list of the staff notes stored for one player, each note as a numbered
 * paper item. The note list is fetched once in the constructor, before rebuild. Notes added while
 * the menu is open therefore appear only after it is reopened.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.NotesManager;
import com.velvinex.lib.item.ItemBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/** Staff notes about one player, oldest first (read only); Back returns to the dossier. */
public class NotesMenu extends PagedMenu {

    public static void open(ServerPlayer admin, UUID target, String name) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new NotesMenu(id, inv, (ServerPlayer) p, target, name),
                PanelTitles.of(LanguageHelper.getText("notes.title", admin) + ": " + name)));
    }

    private final UUID target;
    private final String name;
    private final List<String> notes;

    public NotesMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name) {
        super(id, playerInv, admin);
        this.target = target;
        this.name = name;
        this.notes = NotesManager.list(target);
        rebuild();
    }

    @Override
    protected int contentSize() {
        return notes.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "notes.empty";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        // Numbering is one-based over the whole list, so the first entry on the second page (index
        // 45) is labelled #46.
        getContainer().setItem(slot, ItemBuilder.of(Items.PAPER)
                .name(Component.literal("§e#" + (index + 1)))
                .addLore(Component.literal("§f" + notes.get(index))).build());
    }

    /** Notes are read only here. */
    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {}

    @Override
    public PanelLayout panelLayout() {
        // Marks all 45 content slots as information whatever the note count, which matches the
        // empty click handler.
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .kindRange(0, PAGE_SIZE - 1, PanelLayout.Kind.INFO).build();
    }

    @Override
    protected void goBack() {
        // The online flag for the dossier is recomputed from the live player list. With no server
        // it is passed as false.
        PlayerDetailMenu.open(admin, target, name,
                admin.level().getServer() != null && admin.level().getServer().getPlayerList().getPlayer(target) != null);
    }
}
