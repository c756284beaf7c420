package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.InventoryBackupManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * A player's newest inventory backup (the duty swap points): a card with its reason and date,
 * then its items (read only). Loaded in the background; Back returns to the dossier.
 */
public class InventoryBackupMenu extends PagedMenu {

    private static final List<String> REASONS = List.of("staff_personal", "staff_duty");

    public static void open(ServerPlayer admin, UUID target, String name) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new InventoryBackupMenu(id, inv, (ServerPlayer) p, target, name),
                PanelTitles.of(LanguageHelper.getText("backups.title", admin) + ": " + name)));
    }

    private final UUID target;
    private final String name;
    @Nullable
    private InventoryBackupManager.Snapshot snapshot;
    private final List<ItemStack> items = new ArrayList<>();

    public InventoryBackupMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name) {
        super(id, playerInv, admin);
        this.target = target;
        this.name = name;
        rebuild();
        if (admin.level().getServer() != null) {
            InventoryBackupManager.findSwapAsync(admin.level().getServer(), target, REASONS, 0, true, found -> {
                snapshot = found;
                if (found != null) {
                    for (ItemStack s : found.items()) if (s != null && !s.isEmpty()) items.add(s.copy());
                }
                rebuild();
            });
        }
    }

    /** The card, then each stored stack; nothing until the backup is found. */
    @Override
    protected int contentSize() {
        return snapshot == null ? 0 : 1 + items.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "backups.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        if (index > 0) {
            getContainer().setItem(slot, items.get(index - 1).copy());
            return;
        }
        getContainer().setItem(slot, ItemBuilder.of(Items.SHULKER_BOX)
                .name(Component.literal("§e" + snapshot.header().reason()))
                .addLore(Component.literal("§8" + date(snapshot.header().stamp()))).build());
    }

    /** The backup is shown read only. */
    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {}

    @Override
    protected void goBack() {
        PlayerDetailMenu.open(admin, target, name,
                admin.level().getServer() != null && admin.level().getServer().getPlayerList().getPlayer(target) != null);
    }
}
