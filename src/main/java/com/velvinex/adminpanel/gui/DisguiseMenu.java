/*
 * Lets an admin choose a disguise for a target player, either a mob kind or an account's skin.
 * Each time the query changes, onQuery recomputes two things: an optional skin entry (the trimmed
 * query, when it passes the account-name check) and the list of living mob kinds matching the
 * query. The skin entry always takes index 0 when present, and the mobs follow. Clicking an entry
 * sets the disguise through the shared DisguiseManager. Clicking a control clears the disguise,
 * switches to blocks, changes the scale or toggles the mob name. Every applied change is broadcast
 * to everyone, audited and followed by a redraw.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.DisguiseManager;
import com.velvinex.adminpanel.util.DisguiseTypes;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.RegistryQuery;
import com.velvinex.adminpanel.util.SkinLookup;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * A player's mob and skin disguises: the living mob kinds (filtered by the search), and when the
 * search is an account name, that account's skin (looked up asynchronously). Controls as in the
 * block picker: clear, blocks, scale and the mob's name. Every change is broadcast and audited
 * (DISGUISE). Back returns to the player's tools.
 */
public class DisguiseMenu extends SearchablePagedMenu {

    /**
     * Scale and name are drawn only while a disguise exists, so slots 48 and 50 can be left unset.
     */
    private static final int SLOT_CLEAR = 46;
    private static final int SLOT_BLOCKS = 47;
    private static final int SLOT_SCALE = 48;
    private static final int SLOT_NAME = 50;

    /**
     * The title joins the mob-section label and the target's name.
     */
    public static void open(ServerPlayer admin, UUID target, String name) {
        admin.openMenu(new SimpleMenuProvider((id, inv, p) -> new DisguiseMenu(id, inv, (ServerPlayer) p, target, name),
                PanelTitles.of(LanguageHelper.getText("disguise.menu.mobs", admin) + ": " + name)));
    }

    private final UUID target;
    private final String name;
    /** The skin entry's account name (the search, when it can be one), else null. */
    private String skinName;
    private List<Identifier> mobs = List.of();

    public DisguiseMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String name) {
        super(id, playerInv, admin);
        this.target = target;
        this.name = name;
        // onQuery must run before rebuild, because contentSize reads skinName and mobs.
        onQuery();
        rebuild();
    }

    @Override
    protected void onQuery() {
        RegistryQuery q = RegistryQuery.parse(query);
        // The query is trimmed before the check, so " Steve " yields the entry "Steve".
        skinName = SkinLookup.isValidName(query.trim()) ? query.trim() : null;
        mobs = DisguiseTypes.living(admin.level().getServer()).stream().filter(q::matchesId).toList();
    }

    private int skinCount() {
        // Used as an offset: with a skin entry, index 0 is the skin and index i maps to mobs.get(i
        // - 1).
        return skinName == null ? 0 : 1;
    }

    @Override
    protected int contentSize() {
        // For example, a valid account name plus three matching mobs gives four entries.
        return skinCount() + mobs.size();
    }

    @Override
    protected void renderEntry(int index, int slot) {
        // Read once per entry so that the active disguise is drawn in green.
        DisguiseManager.DisguiseData d = DisguiseManager.getInstance().getData(target);
        if (index < skinCount()) {
            // Skin names are compared ignoring case, so "steve" matches an active "Steve" skin.
            boolean active = d != null && d.isSkin() && d.skin() != null && d.skin().name().equalsIgnoreCase(skinName);
            getContainer().setItem(slot, ItemBuilder.of(Items.PLAYER_HEAD)
                    .name(Component.literal((active ? "§a" : "§e") + skinName)).build());
            return;
        }
        Identifier id = mobs.get(index - skinCount());
        boolean active = d != null && d.kind() == DisguiseManager.Kind.MOB && id.equals(d.type());
        // The name comes from the entity type's description; an id missing from the registry shows
        // as its raw id.
        getContainer().setItem(slot, ItemBuilder.of(Items.ZOMBIE_SPAWN_EGG)
                .name(Component.literal((active ? "§a" : "§f")
                        + BuiltInRegistries.ENTITY_TYPE.getOptional(id).map(type -> type.getDescription().getString())
                                .orElse(id.toString())))
                .addLore(Component.literal("§8" + id)).build());
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        if (!AdminPermissions.DISGUISE.check(admin)) return;
        MinecraftServer server = admin.level().getServer();
        // The index guard drops clicks past the list, which can happen after the query shrinks it.
        if (server == null || index >= contentSize()) return;
        if (index < skinCount()) {
            // The account is read once, so the online check and the lookup both use the same name.
            String account = skinName;
            // An online player's profile is at hand; anyone else is looked up by name.
            DisguiseManager.Skin online = SkinLookup.online(server, account);
            if (online != null) {
                applySkin(server, online);
            } else {
                // The lookup delivers its result later through the callback; a failure reaches the
                // admin only as an error message, and nothing is changed.
                SkinLookup.fetch(server, account, skin -> applySkin(server, skin),
                        failure -> admin.sendSystemMessage(ArcadiaMessages.error(t(failure.messageKey()))));
            }
            return;
        }
        Identifier id = mobs.get(index - skinCount());
        // A mob disguise is applied at once, with no lookup.
        DisguiseManager.getInstance().setMobDisguise(target, id);
        changed(server, id.toString());
    }

    private void applySkin(MinecraftServer server, DisguiseManager.Skin skin) {
        DisguiseManager.getInstance().setSkinDisguise(target, skin);
        changed(server, "skin " + skin.name());
    }

    /** After a change: everyone is told, the change is audited and the menu redrawn. */
    private void changed(MinecraftServer server, String detail) {
        // Broadcast comes first, so other players see the change before the menu redraws.
        DisguiseManager.getInstance().broadcastUpdate(server, target);
        SoundHelper.success(admin);
        AuditManager.record(admin, AdminAction.DISGUISE, target, name, detail);
        rebuild();
    }

    @Override
    protected void renderExtraControls() {
        getContainer().setItem(SLOT_CLEAR, ItemBuilder.of(Items.BARRIER)
                .name(Component.literal("§c" + t("disguise.menu.clear"))).build());
        getContainer().setItem(SLOT_BLOCKS, ItemBuilder.of(Items.GRASS_BLOCK)
                .name(Component.literal("§b" + t("blocks.menu.title"))).build());
        DisguiseManager.DisguiseData current = DisguiseManager.getInstance().getData(target);
        // With no disguise, the controls that change one are left undrawn.
        if (current == null) return;
        getContainer().setItem(SLOT_SCALE, ItemBuilder.of(Items.SCAFFOLDING)
                .name(Component.literal("§e" + t("disguise.menu.scale") + " §f" + String.format("%.2f", current.scale())))
                .addLore(Component.literal("§8" + t("disguise.menu.scale.hint"))).build());
        getContainer().setItem(SLOT_NAME, ItemBuilder.of(Items.NAME_TAG)
                .name(Component.literal((current.showMobName() ? "§a" : "§7") + t("disguise.menu.name")))
                .addLore(Component.literal("§7" + t(current.showMobName() ? "misc.on" : "misc.off"))).build());
    }

    @Override
    protected void onExtraControlClick(int slot, int button, ContainerInput clickType) {
        if (!AdminPermissions.DISGUISE.check(admin)) return;
        MinecraftServer server = admin.level().getServer();
        if (server == null) return;
        DisguiseManager mgr = DisguiseManager.getInstance();
        // Arrow cases do not fall through; only the cases that change something reach the
        // broadcast below.
        switch (slot) {
            case SLOT_BLOCKS -> {
                BlockDisguiseMenu.open(admin, target, name);
                return;
            }
            // With no disguise there is nothing to clear, change or tell anyone.
            case SLOT_CLEAR -> {
                // A false result means there was no disguise to clear, so nothing is broadcast or
                // audited.
                if (!mgr.clearDisguise(target)) return;
            }
            case SLOT_SCALE -> {
                // Button 1 (the right click) shrinks and any other click grows, in steps of 0.25:
                // from 1.00, one right click gives 0.75.
                float delta = button == 1 ? -0.25f : 0.25f;
                // A null from mutate means there is no disguise, so nothing follows.
                if (mgr.mutate(target, d -> d.withScale(d.scale() + delta)) == null) return;
            }
            case SLOT_NAME -> {
                if (mgr.mutate(target, d -> d.withShowMobName(!d.showMobName())) == null) return;
            }
            default -> {
                return;
            }
        }
        mgr.broadcastUpdate(server, target);
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        // Only a clear carries a detail in the audit row; scale and name changes are recorded with
        // an empty one.
        AuditManager.record(admin, AdminAction.DISGUISE, target, name, slot == SLOT_CLEAR ? "clear" : "");
        rebuild();
    }

    @Override
    public PanelLayout panelLayout() {
        return PanelLayout.builder().back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT).serverSearch()
                .section(0, t("disguise.menu.mobs")).build();
    }

    @Override
    protected void goBack() {
        // The online flag is taken from the player list at the moment Back is pressed.
        PlayerToolsMenu.open(admin, target, name,
                admin.level().getServer() != null && admin.level().getServer().getPlayerList().getPlayer(target) != null);
    }

    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
