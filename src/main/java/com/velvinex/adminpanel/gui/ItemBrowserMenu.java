/*
 * Lists every registered item except air that passes the search query, and gives the clicked one
 * to a target player chosen when the menu opens. onQuery rebuilds the shown list from the query,
 * and contentSize and renderEntry read that list, so it must be filled before the grid is drawn. A
 * click checks the give permission and finds the online receiver. It then adds the stack to their
 * inventory, drops any leftover, reports to the admin and records an audit entry. goBack returns
 * to the player tools menu, or just closes when the admin is browsing for themselves.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.InventoryAccess;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.RegistryQuery;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.GameMasterBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Browser over the item registry. Clicking an entry gives it to the
 * selected player (right-click = a full stack). GameMaster blocks are
 * hidden from and cannot be given by non-operators. Filtered by the
 * search query's id and tags.
 */
public class ItemBrowserMenu extends SearchablePagedMenu {
    /**
     * UUID of the player who receives given items; it may be the admin's own.
     */
    private final UUID target;
    private final String targetName;
    /**
     * Items matching the current query, in registry order; entry indexes point into this list,
     * which is only reassigned in onQuery.
     */
    private List<Item> shown = List.of();

    public static void open(ServerPlayer admin, UUID target, String targetName) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ItemBrowserMenu(id, inv, (ServerPlayer) p, target, targetName),
                PanelTitles.of(LanguageHelper.getText("items.title", admin) + ": " + targetName)));
    }

    /**
     * Targeting the admin themselves also makes goBack close the menu instead of opening the
     * player tools menu.
     */
    public static void openForSelf(ServerPlayer admin) {
        open(admin, admin.getUUID(), admin.getName().getString());
    }

    public ItemBrowserMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String targetName) {
        super(id, playerInv, admin);
        this.target = target;
        this.targetName = targetName;
        // onQuery runs before rebuild so that shown is filled when the first page is rendered.
        onQuery();
        rebuild();
    }

    @Override
    protected void onQuery() {
        RegistryQuery q = RegistryQuery.parse(query);
        MinecraftServer server = admin.level().getServer();
        // Without a server the empty flag set is never consulted, because the feature check below
        // is skipped.
        FeatureFlagSet features = server == null ? FeatureFlagSet.of() : server.getWorldData().enabledFeatures();
        // Operator status is read once per query, so the GameMaster filter reflects the admin's
        // level at the time of searching.
        boolean operator = Commands.LEVEL_GAMEMASTERS.check(admin.permissions());

        List<TagKey<Item>> tags = new ArrayList<>();
        for (Identifier t : q.tags()) tags.add(TagKey.create(Registries.ITEM, t));

        List<Item> out = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            // Hide items disabled by the world's feature flags
            // and GameMaster-only blocks from non-operators.
            if (server != null && !item.isEnabled(features)) continue;
            if (!operator && item instanceof GameMasterBlockItem) continue;

            Identifier key = BuiltInRegistries.ITEM.getKey(item);
            if (!q.matchesId(key)) continue;
            // Tags are combined with AND: an item is kept only if it is in every tag of the query,
            // and with no tags this step is skipped.
            if (!tags.isEmpty()) {
                Holder<Item> holder = item.builtInRegistryHolder();
                boolean inAll = true;
                for (TagKey<Item> tag : tags) {
                    if (!holder.is(tag)) {
                        inAll = false;
                        break;
                    }
                }
                if (!inAll) continue;
            }
            out.add(item);
        }
        shown = out;
    }

    @Override
    protected int contentSize() {
        return shown.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "items.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        Item item = shown.get(index);
        ItemStack stack = new ItemStack(item);
        // Each entry is a fresh one-item stack whose lore lists the registry id and the click
        // hint.
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("§8" + BuiltInRegistries.ITEM.getKey(item)),
                Component.literal("§8" + t("items.click")))));
        getContainer().setItem(slot, stack);
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        if (!AdminPermissions.GIVE_ITEM.check(admin)) return;
        MinecraftServer server = admin.level().getServer();
        if (server == null) return;
        Item item = shown.get(index);
        // The operator check is repeated at click time because shown may have been built while the
        // admin had a different permission level.
        if (item instanceof GameMasterBlockItem && !Commands.LEVEL_GAMEMASTERS.check(admin.permissions())) {
            return;
        }
        ServerPlayer receiver = server.getPlayerList().getPlayer(target);
        if (receiver == null) {
            admin.sendSystemMessage(ArcadiaMessages.error(t("error.player_offline")));
            return;
        }
        // Right-click (button 1) gives the item's default max stack size, e.g. 64 for stone; any
        // other button gives 1.
        int count = button == 1 ? item.getDefaultMaxStackSize() : 1;
        ItemStack stack = new ItemStack(item, count);
        // Inventory.add shrinks the stack by what it places, so whatever remains, or the whole
        // stack if add returned false, is dropped at the receiver.
        if (!receiver.getInventory().add(stack) || !stack.isEmpty()) receiver.drop(stack, false);
        InventoryAccess.resync(receiver);
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        Identifier key = BuiltInRegistries.ITEM.getKey(item);
        admin.sendSystemMessage(ArcadiaMessages.success(t("give.done")
                .replace("%count%", String.valueOf(count))
                .replace("%item%", key.toString())
                .replace("%player%", targetName)));
        // The audit detail reads like "64x minecraft:stone".
        AuditManager.record(admin, AdminAction.GIVE_ITEM, target, targetName, count + "x " + key);
    }

    @Override
    public PanelLayout panelLayout() {
        return PanelLayout.builder()
                .back(SLOT_BACK)
                .prev(SLOT_PREV)
                .next(SLOT_NEXT)
                .serverSearch()
                .searchHint(t("items.search"))
                .help(t("help.items"))
                .section(0, query.isEmpty() ? t("items.all") : t("items.results") + " " + query)
                .build();
    }

    @Override
    protected void goBack() {
        // Browsing for oneself has no player tools page to return to, so the menu just closes.
        if (target.equals(admin.getUUID())) {
            admin.closeContainer();
            return;
        }
        MinecraftServer server = admin.level().getServer();
        // Online status is looked up at the moment of going back.
        boolean online = server != null && server.getPlayerList().getPlayer(target) != null;
        PlayerToolsMenu.open(admin, target, targetName, online);
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
