/*
 * Shows a single FTB team as one read-only card in a paged menu: a white banner named with the
 * team's display name, with the kind label it was handed and the team id as lore. open builds the
 * menu through a provider whose title joins the team list title to the team name. Back reopens the
 * team list.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.FTBTeamsReader;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/** One FTB team: its name, kind and id (all FTB Teams data the mod reads). Back returns to the team list. */
public class TeamDetailMenu extends PagedMenu {

    public static void open(ServerPlayer admin, FTBTeamsReader.Team team, String kind) {
        // The kind arrives already translated, so the card shows it as given without another
        // language lookup.
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new TeamDetailMenu(id, inv, (ServerPlayer) p, team, kind),
                PanelTitles.of(LanguageHelper.getText("team.list.title", admin) + ": " + team.displayName)));
    }

    private final FTBTeamsReader.Team team;
    private final String kind;

    public TeamDetailMenu(int id, Inventory playerInv, ServerPlayer admin, FTBTeamsReader.Team team, String kind) {
        super(id, playerInv, admin);
        this.team = team;
        this.kind = kind;
        // Team and kind are stored before rebuild() so that anything it draws from them sees them
        // filled.
        rebuild();
    }

    @Override
    protected int contentSize() {
        // Always one entry, so renderEntry only ever gets index 0 and has no need to read it.
        return 1;
    }

    @Override
    protected void renderEntry(int index, int slot) {
        getContainer().setItem(slot, ItemBuilder.of(Items.BANNER.white())
                .name(Component.literal("§e" + team.displayName))
                .addLore(Component.literal("§7" + kind))
                .addLore(Component.literal("§8" + team.id)).build());
    }

    /** The card is information only. */
    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {}

    @Override
    protected void goBack() {
        TeamListMenu.open(admin);
    }
}
