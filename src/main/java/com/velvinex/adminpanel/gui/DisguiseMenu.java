package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.DisguiseManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * A player's disguise: the current one (kind and type, or none), the block picker, and clear
 * (DISGUISE, audited, broadcast). Back returns to the player's tools.
 */
public class DisguiseMenu extends PagedMenu {

    private static final int IDX_STATE = 0;
    private static final int IDX_BLOCKS = 1;
    private static final int IDX_CLEAR = 2;

    public static void open(ServerPlayer admin, UUID target, String name) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new DisguiseMenu(id, inv, (ServerPlayer) p, target, name),
                PanelTitles.of(LanguageHelper.getText("disguise.menu.mobs", admin) + ": " + name)));
    }

    private final UUID target;
    private final String name;

    public DisguiseMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name) {
        super(id, playerInv, admin);
        this.target = target;
        this.name = name;
        rebuild();
    }

    @Override
    protected int contentSize() {
        return 3;
    }

    @Override
    protected void renderEntry(int index, int slot) {
        switch (index) {
            case IDX_STATE -> {
                DisguiseManager.DisguiseData d = DisguiseManager.getInstance().getData(target);
                String state = d == null ? t("misc.off")
                        : d.kind().name().toLowerCase(java.util.Locale.ROOT) + " "
                        + (d.isSkin() ? d.skin().name() : String.valueOf(d.type()));
                getContainer().setItem(slot, ItemBuilder.of(Items.ZOMBIE_HEAD)
                        .name(Component.literal("§e" + name)).addLore(Component.literal("§7" + state)).build());
            }
            case IDX_BLOCKS -> getContainer().setItem(slot, ItemBuilder.of(Items.GRASS_BLOCK)
                    .name(Component.literal("§b" + t("blocks.menu.title"))).build());
            default -> getContainer().setItem(slot, ItemBuilder.of(Items.BARRIER)
                    .name(Component.literal("§c" + t("disguise.menu.clear"))).build());
        }
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        if (!AdminPermissions.DISGUISE.check(admin)) return;
        if (index == IDX_BLOCKS) {
            BlockDisguiseMenu.open(admin, target, name);
        } else if (index == IDX_CLEAR && admin.level().getServer() != null
                && DisguiseManager.getInstance().clearDisguise(target)) {
            DisguiseManager.getInstance().broadcastUpdate(admin.level().getServer(), target);
            AuditManager.record(admin, AdminAction.DISGUISE, target, name, "clear");
            SoundHelper.playAt(admin, SoundHelper.CLICK);
            rebuild();
        }
    }

    @Override
    public PanelLayout panelLayout() {
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .info(IDX_STATE).link(IDX_BLOCKS).danger(IDX_CLEAR).build();
    }

    @Override
    protected void goBack() {
        PlayerToolsMenu.open(admin, target, name,
                admin.level().getServer() != null && admin.level().getServer().getPlayerList().getPlayer(target) != null);
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
