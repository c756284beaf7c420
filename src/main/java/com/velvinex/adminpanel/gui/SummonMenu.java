/*
 * Builds a paged, searchable admin menu of summonable mob types, each shown with its spawn egg or
 * a name tag, and spawns the chosen mob near a target player on click. onQuery filters the entity
 * registry by the parsed query and stores the result in shown, which contentSize, renderEntry and
 * onEntryClick all index into, so the list must be filled before the menu renders. A click checks
 * the SUMMON permission and needs the target online, then spawns the mobs, messages the admin and
 * records an audit entry. goBack closes the menu for a self target and otherwise reopens the
 * player tools menu.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.RegistryQuery;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Every summonable mob, each with its matching spawn egg as the icon. Clicking
 * summons it a few blocks in front of the target; right-click summons five.
 *
 * The list excludes the player entity itself and the MISC types that have no
 * spawn egg.
 */
public class SummonMenu extends SearchablePagedMenu {

    /**
     * Spawn count used when the click button is 1; any other button spawns a single mob.
     */
    private static final int BATCH = 5;

    private final UUID target;
    private final String targetName;
    /**
     * Starts empty so contentSize is 0 until onQuery runs; onQuery swaps in a new list rather than
     * editing this one.
     */
    private List<EntityType<?>> shown = List.of();

    public static void open(ServerPlayer admin, UUID target, String targetName) {
        // The title gains ": " and the target name only when the target is someone else, so a self
        // summon shows just the translated title.
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new SummonMenu(id, inv, (ServerPlayer) p, target, targetName),
                PanelTitles.of(LanguageHelper.getText("summon.title", admin)
                        + (target.equals(admin.getUUID()) ? "" : ": " + targetName))));
    }

    /** Opens the menu with the admin themselves as the target. */
    public static void openForSelf(ServerPlayer admin) {
        open(admin, admin.getUUID(), admin.getName().getString());
    }

    public SummonMenu(int id, Inventory playerInv, ServerPlayer admin, UUID target, String targetName) {
        super(id, playerInv, admin);
        this.target = target;
        this.targetName = targetName;
        // Must run before rebuild, which otherwise would render from the still-empty list.
        onQuery();
        rebuild();
    }

    @Override
    protected void onQuery() {
        RegistryQuery q = RegistryQuery.parse(query);
        MinecraftServer server = admin.level().getServer();
        // With no server the feature set is empty, and the enabled check below is skipped, so that
        // filter lets every mob through.
        FeatureFlagSet features = server == null ? FeatureFlagSet.of() : server.getWorldData().enabledFeatures();
        List<TagKey<EntityType<?>>> tags = new ArrayList<>();
        // Each tag id from the query becomes an entity-type tag key; a type must belong to every
        // one of them to be listed.
        for (var t : q.tags()) tags.add(TagKey.create(Registries.ENTITY_TYPE, t));
        List<EntityType<?>> out = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!isMob(type)) continue;
            if (server != null && !type.isEnabled(features)) continue;
            if (!q.matchesId(BuiltInRegistries.ENTITY_TYPE.getKey(type))) continue;
            // With no tags in the query this block is skipped and id matching alone decides.
            if (!tags.isEmpty()) {
                boolean inAll = true;
                for (TagKey<EntityType<?>> t : tags) {
                    if (!type.builtInRegistryHolder().is(t)) { inAll = false; break; }
                }
                if (!inAll) continue;
            }
            out.add(type);
        }
        shown = out;
    }

    /** Only genuine mobs; see the class doc for what is deliberately excluded. */
    private static boolean isMob(EntityType<?> type) {
        if (!type.canSummon() || type == EntityTypes.PLAYER) return false;
        // Non-MISC categories always pass; a MISC type passes only if a spawn egg exists for it.
        return type.getCategory() != MobCategory.MISC || SpawnEggItem.byId(type).isPresent();
    }

    @Override
    protected int contentSize() {
        return shown.size();
    }

    @Override
    protected String emptyMessageKey() {
        return "summon.none";
    }

    @Override
    protected void renderEntry(int index, int slot) {
        EntityType<?> type = shown.get(index);
        // Types without a spawn egg get a name tag as their icon.
        ItemStack stack = new ItemStack(SpawnEggItem.byId(type)
                .map(Holder::value)
                .orElse(Items.NAME_TAG));
        // The lore shows the registry id and the click hint in dark gray.
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable(type.getDescriptionId()));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("§8" + BuiltInRegistries.ENTITY_TYPE.getKey(type)),
                Component.literal("§8" + t("summon.click")))));
        getContainer().setItem(slot, stack);
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        if (!AdminPermissions.SUMMON.check(admin)) return;
        MinecraftServer server = admin.level().getServer();
        if (server == null) return;
        ServerPlayer at = server.getPlayerList().getPlayer(target);
        if (at == null) {
            admin.sendSystemMessage(ArcadiaMessages.error(t("error.player_offline")));
            return;
        }
        EntityType<?> type = shown.get(index);
        // Button 1 gives BATCH (5), anything else 1.
        int count = button == 1 ? BATCH : 1;
        ServerLevel level = at.level();
        // A few blocks ahead of where they are looking. Falls back to their feet
        // if they look nearly straight up or down.
        Vec3 look = at.getLookAngle().multiply(1, 0, 1);
        // Only the horizontal part of the look vector is kept; under 1.0e-4 squared length the
        // player faces almost straight up or down. Otherwise it is normalized, so the spot is
        // always 2.5 blocks away, e.g. facing flat east adds (2.5, 0, 0) to the position.
        Vec3 spot = look.lengthSqr() < 1.0e-4 ? at.position() : at.position().add(look.normalize().scale(2.5));
        BlockPos pos = BlockPos.containing(spot);
        // An out-of-bounds spot ends the click silently, with no message, sound or audit entry.
        if (!Level.isInSpawnableBounds(pos)) return;

        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // A null result is a failed spawn, so spawned can end up below count.
            if (type.spawn(level, pos, EntitySpawnReason.COMMAND) != null) spawned++;
        }
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // When nothing spawned the admin gets an error naming the mob, and the sound and audit
        // steps are skipped.
        if (spawned == 0) {
            admin.sendSystemMessage(ArcadiaMessages.error(t("summon.failed").replace("%mob%", key.toString())));
            return;
        }
        SoundHelper.playAt(admin, SoundHelper.SUCCESS);
        admin.sendSystemMessage(ArcadiaMessages.success(t("summon.done")
                .replace("%count%", String.valueOf(spawned))
                .replace("%mob%", key.toString())
                .replace("%player%", at.getName().getString())));
        // The entry reads like "5x minecraft:zombie @Name 10,64,-3", using the actual spawned
        // count and block position.
        AuditManager.recordServer(admin, AdminAction.SUMMON,
                spawned + "x " + key + " @" + at.getName().getString() + " " + pos.getX() + "," + pos.getY() + "," + pos.getZ());
    }

    @Override
    public PanelLayout panelLayout() {
        // The section header reads as the all-mobs label for an empty query, otherwise the results
        // label followed by the query text.
        return PanelLayout.builder()
                .back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT).serverSearch()
                .searchHint(t("summon.search"))
                .help(t("help.summon"))
                .section(0, query.isEmpty() ? t("summon.all") : t("items.results") + " " + query)
                .build();
    }

    @Override
    protected void goBack() {
        if (target.equals(admin.getUUID())) {
            admin.closeContainer();
            return;
        }
        MinecraftServer server = admin.level().getServer();
        // Online status is read at the moment of going back and passed to the tools menu.
        boolean online = server != null && server.getPlayerList().getPlayer(target) != null;
        PlayerToolsMenu.open(admin, target, targetName, online);
    }

    /**
     * Looks up a translated string in the admin's language.
     */
    private String t(String key) {
        return LanguageHelper.getText(key, admin);
    }
}
