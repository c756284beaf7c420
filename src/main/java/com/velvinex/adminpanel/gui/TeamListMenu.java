/*
 * Lists every team FTB Teams reports, grouped as player teams, then server teams, then parties,
 * each with its own icon and a translated kind label. The constructor snapshots the three lists
 * into rows once, and contentSize, renderEntry and onEntryClick all index that same list, so a row
 * index stays stable for the life of the menu. A click plays a sound and opens TeamDetailMenu with
 * the kind text already translated.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.FTBTeamsReader;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** FTB Teams' teams: player teams, server teams, then parties. Click opens the team's page. */
public class TeamListMenu extends PagedMenu {

    /** A team and the kind it was listed under (lang key). */
    private record Row(FTBTeamsReader.Team team, String kindKey, Item icon) {}

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new TeamListMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("team.list.title", admin))));
    }

    /**
     * Filled only in the constructor; a team created after the menu opens appears only when the
     * menu is opened again.
     */
    private final List<Row> rows = new ArrayList<>();

    public TeamListMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        // The three loops run in this order, which is the order rows are paged in: with two player
        // teams, no server teams and one party, the party sits at index 2.
        for (FTBTeamsReader.Team t : FTBTeamsReader.getPlayerTeams()) rows.add(new Row(t, "team.kind.player", Items.BANNER.white()));
        for (FTBTeamsReader.Team t : FTBTeamsReader.getServerTeams()) rows.add(new Row(t, "team.kind.server", Items.BEACON));
        for (FTBTeamsReader.Team t : FTBTeamsReader.getParties()) rows.add(new Row(t, "team.kind.party", Items.BANNER.red()));
        rebuild();
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "team.list.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        Row row = rows.get(index);
        getContainer().setItem(slot, ItemBuilder.of(row.icon())
                .name(Component.literal("§e" + row.team().displayName))
                .addLore(Component.literal("§7" + LanguageHelper.getText(row.kindKey(), admin)))
                .build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        Row row = rows.get(index);
        TeamDetailMenu.open(admin, row.team(), LanguageHelper.getText(row.kindKey(), admin));
    }
}
