/*
 * Loads audit rows once when the menu is built and again after each undo attempt, and gives them
 * to the paged base class through contentSize and renderEntry. Without a target, load takes the
 * newest LIMIT rows of the whole journal; with one, it takes that player's rows and reverses them
 * so they also read newest first. A row is drawn as a writable book with an undo hint only while
 * SanctionUndo supports its action and has not undone that row id; otherwise it is drawn as paper.
 * A right-click hands the row to SanctionUndo.undo, reports the result, then reloads and redraws,
 * so an undone row turns back into paper.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.RecordStore;
import com.velvinex.adminpanel.util.SanctionUndo;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * The audit journal, newest first: every row, or one player's rows when a target is given.
 * Right-click on a ban, mute, jail or warn row undoes it (SanctionUndo checks the permission).
 */
public class AuditLogMenu extends PagedMenu {

    /** Rows shown for the whole journal. */
    private static final int LIMIT = 500;

    /**
     * With a target name such as "Steve", the title is the translated audit label followed by ":
     * Steve"; without one it is the label alone.
     */
    public static void open(ServerPlayer admin, @Nullable UUID target, @Nullable String targetName) {
        String title = LanguageHelper.getText("tools.audit", admin) + (targetName == null ? "" : ": " + targetName);
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new AuditLogMenu(id, inv, (ServerPlayer) p, target, targetName),
                PanelTitles.of(title)));
    }

    /**
     * Null selects the whole journal; otherwise load keeps only the rows filed under this UUID.
     */
    @Nullable
    protected final UUID target;
    @Nullable
    protected final String targetName;
    /**
     * Not final, because a click replaces it with a fresh load.
     */
    private List<RecordStore.Entry<AuditManager.AuditEntry>> rows;

    public AuditLogMenu(int id, Inventory playerInv, ServerPlayer admin, @Nullable UUID target, @Nullable String targetName) {
        super(id, playerInv, admin);
        this.target = target;
        this.targetName = targetName;
        // contentSize and renderEntry both read rows, so it is filled before the first rebuild.
        rows = load();
        rebuild();
    }

    private List<RecordStore.Entry<AuditManager.AuditEntry>> load() {
        if (target == null) return AuditManager.recent(LIMIT);
        // forTarget is oldest first; the journal reads newest first.
        List<RecordStore.Entry<AuditManager.AuditEntry>> out = new ArrayList<>(AuditManager.forTarget(target));
        Collections.reverse(out);
        return out;
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected void renderEntry(int index, int slot) {
        RecordStore.Entry<AuditManager.AuditEntry> row = rows.get(index);
        AuditManager.AuditEntry e = row.payload();
        // Example: a ban row whose id is not yet undone is undoable; once undone, the same row is
        // drawn as paper without the hint.
        boolean undoable = SanctionUndo.supports(AdminAction.byId(e.action())) && !SanctionUndo.isUndone(row.id());
        ItemBuilder b = ItemBuilder.of(undoable ? Items.WRITABLE_BOOK : Items.PAPER)
                .name(Component.literal("§e" + e.action() + " §7" + e.actorName()
                        + (e.targetName().isBlank() ? "" : " §f→ " + e.targetName())))
                .addLore(Component.literal("§f" + e.detail()));
        if (e.reason() != null && !e.reason().isBlank()) b.addLore(Component.literal("§7" + e.reason()));
        b.addLore(Component.literal("§8" + date(row.createdAt())));
        if (undoable) b.addLore(Component.literal("§8" + t("audit.undo.hint")));
        getContainer().setItem(slot, b.build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // Only a right-click (button 1) acts; a left-click, or a menu with no server, does
        // nothing.
        if (button != 1 || admin.level().getServer() == null) return;
        SanctionUndo.Result result = SanctionUndo.undo(admin, admin.level().getServer(), rows.get(index));
        if (result == SanctionUndo.Result.DONE) {
            SoundHelper.success(admin);
            admin.sendSystemMessage(ArcadiaMessages.success(t("audit.undo.done")));
        } else {
            SoundHelper.error(admin);
            // A result other than DONE picks its message key from its lowercased enum name,
            // lowered with Locale.ROOT so the key does not change with the server's locale.
            admin.sendSystemMessage(ArcadiaMessages.error(
                    t("audit.undo." + result.name().toLowerCase(Locale.ROOT))));
        }
        // Reloads after success or failure alike, so each row's undoable state is read again.
        rows = load();
        rebuild();
    }

    protected String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
