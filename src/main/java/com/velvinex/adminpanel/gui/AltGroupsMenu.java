package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.lib.item.ItemBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

/**
 * Alt accounts: online players who connect from the same address as another online player,
 * grouped by address. The mod keeps no address history, so only the server's live connections count.
 */
public class AltGroupsMenu extends PagedMenu {

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new AltGroupsMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("alts.title", admin))));
    }

    private final List<ItemStack> rows = new ArrayList<>();
    /** The player each row shows, in row order. */
    private final List<ServerPlayer> players = new ArrayList<>();

    public AltGroupsMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        load();
        rebuild();
    }

    /** Fills {@link #rows}: one row a player of each address shared by two or more players. */
    private void load() {
        if (admin.level().getServer() == null) return;
        List<ServerPlayer> online = new ArrayList<>(admin.level().getServer().getPlayerList().getPlayers());
        online.sort(Comparator.comparing((ServerPlayer p) -> p.getIpAddress())
                .thenComparing(p -> p.getGameProfile().name()));
        Map<String, List<ServerPlayer>> byAddress = online.stream()
                .collect(Collectors.groupingBy(ServerPlayer::getIpAddress, LinkedHashMap::new, Collectors.toList()));
        for (var group : byAddress.entrySet()) {
            // A lone account on its address is no alt.
            if (group.getValue().size() < 2) continue;
            for (ServerPlayer p : group.getValue()) {
                String others = group.getValue().stream().filter(o -> o != p)
                        .map(o -> o.getGameProfile().name()).collect(Collectors.joining(", "));
                rows.add(ItemBuilder.of(SkullCache.createSkull(p.getUUID(), p.getGameProfile().name()))
                        .name(Component.literal("§e" + p.getGameProfile().name()))
                        .addLore(Component.literal("§7" + group.getKey()))
                        .addLore(Component.literal("§7" + t("alts.same") + " §f" + others))
                        .addLore(Component.literal("§8" + t("players.click")))
                        .build());
                players.add(p);
            }
        }
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "alts.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        getContainer().setItem(slot, rows.get(index).copy());
    }

    /** Opens the player's dossier (left) or tools (right), as the players list does. */
    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        AdminPanelMenu.openPlayer(admin, players.get(index), button);
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
