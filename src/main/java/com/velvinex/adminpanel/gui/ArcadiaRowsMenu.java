package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Shared base for the Arcadia ecosystem screens.
 *
 * Each screen is a paged list of rows: per mod, a compact status line plus
 * one button per action, grouped under section labels. Rows without an action
 * are informational only.
 */
public abstract class ArcadiaRowsMenu extends PagedMenu {

    /** A display row: icon + text lines + optional click action (+required perm). */
    protected record Row(Item icon, String name, List<String> lore,
                         @Nullable String section, @Nullable AdminPermissions required,
                         @Nullable BiConsumer<ServerPlayer, Integer> action,
                         PanelLayout.Kind kind) {
        Row(Item icon, String name, List<String> lore, @Nullable String section) {
            this(icon, name, lore, section, null, null, PanelLayout.Kind.INFO);
        }
        Row(Item icon, String name, List<String> lore, @Nullable String section,
            @Nullable AdminPermissions required, @Nullable BiConsumer<ServerPlayer, Integer> action) {
            // Rows with no action default to INFO and rows with an action to NORMAL. Use as() to
            // pick any other kind.
            this(icon, name, lore, section, required, action,
                    action == null ? PanelLayout.Kind.INFO : PanelLayout.Kind.NORMAL);
        }
        /** Override the row kind (most build sites default it). */
        Row as(PanelLayout.Kind k) {
            return new Row(icon, name, lore, section, required, action, k);
        }
        public @Nullable String section() { return section; }
        public @Nullable AdminPermissions required() { return required; }
        public  @Nullable BiConsumer<ServerPlayer, Integer> action() { return action; }
    }

    protected List<Row> rows = new ArrayList<>();

    protected ArcadiaRowsMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
    }

    /** Rebuild {@link #rows} from live mod state. Called before {@link #rebuild()}. */
    protected abstract void collect();

    /** Re-collects live state, rebuilds the page and resends the layout. */
    protected final void refresh() {
        // collect() appends to rows, so the list is replaced first. Without this, every refresh
        // would duplicate each row.
        rows = new ArrayList<>();
        collect();
        rebuild();
        // Resent after rebuild so the client's section labels and row kinds match the rows
        // collected just now.
        PanelLayoutSync.send(admin, this);
    }

    @Override protected int contentSize() { return rows.size(); }
    @Override protected String emptyMessageKey() { return "arcadia.none"; }

    @Override
    protected void renderEntry(int index, int slot) {
        Row row = rows.get(index);
        ItemBuilder b = ItemBuilder.of(row.icon()).name(Component.literal(row.name()));
        for (String line : row.lore()) b.addLore(Component.literal(line));
        getContainer().setItem(slot, b.build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        Row row = rows.get(index);
        if (row.action() == null) return; // informational row
        // The permission is checked again at click time. A row built while the admin passed the
        // check does nothing once the check fails.
        if (row.required() != null && !row.required().check(admin)) return;
        row.action().accept(admin, button);
    }

    @Override
    public PanelLayout panelLayout() {
        PanelLayout.Builder b =
                PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                        .help(helpText());
        if (summary() != null) b.summary(SLOT_SUMMARY);
        // Section labels where the section changes on this page, and one kind
        // per content slot, walking the rows shown on the current page.
        int start = page * PAGE_SIZE;
        // Each page holds 45 content slots. With 50 rows, page 1 covers indices 45..49, shown at
        // slots 0..4.
        int end = Math.min(start + PAGE_SIZE, rows.size());
        String last = null;
        for (int i = start; i < end; i++) {
            Row row = rows.get(i);
            String s = row.section();
            // last starts as null, so the first row of each page gets a label even when its
            // section continues from the page before. A row with a null section also resets last,
            // so a section that resumes after it is labelled again.
            if (s != null && !s.equals(last)) b.section(i - start, s);
            last = s;
            b.kind(i - start,
                    row.kind());
        }
        return b.build();
    }

    /** Optional top summary item (filled at {@link #SLOT_SUMMARY} if non-null). */
    protected static final int SLOT_SUMMARY = 47;
    protected @Nullable ItemStack summary() { return null; }
    /** Pinned top-bar help text. */
    protected String helpText() { return ""; }

    @Override
    protected void renderExtraControls() {
        ItemStack s = summary();
        // summary() runs again on every render, so subclasses can build it from live state.
        if (s != null) getContainer().setItem(SLOT_SUMMARY, s);
    }

    protected String t(String key) { return LanguageHelper.getText(key, admin); }
    protected static String yesNo(boolean v, String yes, String no) {
        return v ? "§a" + yes : "§7" + no;
    }
}
