package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.LanguageHelper;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;

/**
 * A player's death snapshots. The mod takes no snapshot at death yet, so the page shows its
 * empty notice; Back returns to the dossier.
 */
public class DeathSnapshotMenu extends PagedMenu {

    public static void open(ServerPlayer admin, UUID target, String name) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new DeathSnapshotMenu(id, inv, (ServerPlayer) p, target, name),
                PanelTitles.of(LanguageHelper.getText("deaths.title", admin) + ": " + name)));
    }

    private final UUID target;
    private final String name;

    public DeathSnapshotMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name) {
        super(id, playerInv, admin);
        this.target = target;
        this.name = name;
        rebuild();
    }

    /** Nothing records deaths to list. */
    @Override
    protected int contentSize() {
        return 0;
    }

    @Override
    protected String emptyMessageKey() {
        return "deaths.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        throw new IndexOutOfBoundsException(index);
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        throw new IndexOutOfBoundsException(index);
    }

    @Override
    protected void goBack() {
        PlayerDetailMenu.open(admin, target, name,
                admin.level().getServer() != null && admin.level().getServer().getPlayerList().getPlayer(target) != null);
    }
}
