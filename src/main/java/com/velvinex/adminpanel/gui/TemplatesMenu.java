/*
 * Shows each sanction reason template as a paper item named with its reason in the viewing admin's
 * language, read only, with Back to the main panel. load builds every stack once in the
 * constructor before rebuild, so paging only copies prebuilt stacks into slots.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.SanctionTemplates;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The sanction reason templates, in the viewer's language; Back returns to the main panel.
 */
public class TemplatesMenu extends PagedMenu {

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new TemplatesMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("templates.title", admin))));
    }

    private final List<ItemStack> rows = new ArrayList<>();

    public TemplatesMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        load();
        rebuild();
    }

    /** Fills {@link #rows}. */
    private void load() {
        for (SanctionTemplates.Template tpl : SanctionTemplates.all()) {
            // The reason is resolved for this admin at load time, so two admins with different
            // languages each see their own text.
            rows.add(ItemBuilder.of(Items.PAPER).name(Component.literal("§f" + tpl.reason(admin))).build());
        }
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "templates.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        // A copy goes into the container, so the stored row stack is never the instance placed in
        // a slot.
        getContainer().setItem(slot, rows.get(index).copy());
    }

    /** Rows are read only. */
    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {}

    @Override
    public PanelLayout panelLayout() {
        // All content slots, 0 through PAGE_SIZE - 1, are marked INFO, alongside the back,
        // previous and next buttons.
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .kindRange(0, PAGE_SIZE - 1, PanelLayout.Kind.INFO).build();
    }

    @Override
    protected void goBack() {
        AdminPanelMenu.open(admin);
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
