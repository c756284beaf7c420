package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.LuckPermsMeta;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.lib.item.ItemBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

/**
 * AFK players: online players who have not acted (moved, chatted, clicked) for their AFK delay,
 * longest idle first, read from the server's own last-action time (the one its idle kick uses).
 */
public class AfkListMenu extends PagedMenu {

    /** The LuckPerms meta key of a rank's own AFK delay, in minutes. */
    static final String DELAY_META = "afk-delay";

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new AfkListMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("afk.title", admin))));
    }

    private final List<ItemStack> rows = new ArrayList<>();
    /** The player each row shows, in row order. */
    private final List<ServerPlayer> players = new ArrayList<>();

    public AfkListMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        load();
        rebuild();
    }

    /** Fills {@link #rows} with the players idle for at least their AFK delay. */
    private void load() {
        if (admin.level().getServer() == null) return;
        long now = System.currentTimeMillis();
        for (ServerPlayer p : admin.level().getServer().getPlayerList().getPlayers()) {
            if (now - p.getLastActionTime() >= delayMs(p)) players.add(p);
        }
        // Oldest last action first, so the longest idle player leads.
        players.sort(Comparator.comparingLong(ServerPlayer::getLastActionTime));
        for (ServerPlayer p : players) {
            long minutes = (now - p.getLastActionTime()) / 60_000L;
            rows.add(ItemBuilder.of(SkullCache.createSkull(p.getUUID(), p.getGameProfile().name()))
                    .name(Component.literal("§e" + p.getGameProfile().name()))
                    .addLore(Component.literal("§7" + t("afk.idle").replace("%count%", String.valueOf(minutes))))
                    .addLore(Component.literal("§8" + t("players.click")))
                    .build());
        }
    }

    /** The player's rank's AFK delay from LuckPerms meta, else the configured default. */
    private static long delayMs(ServerPlayer p) {
        String meta = LuckPermsMeta.value(p, DELAY_META);
        try {
            if (meta != null) return Long.parseLong(meta.trim()) * 60_000L;
        } catch (NumberFormatException e) {
            // An unreadable meta value leaves the player on the default delay.
        }
        return AdminConfig.get().afkDelayMinutes * 60_000L;
    }

    @Override
    protected int contentSize() {
        return rows.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "afk.none";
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
