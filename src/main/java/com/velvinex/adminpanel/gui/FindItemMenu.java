package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.InventoryExtensions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.RegistryQuery;
import com.velvinex.adminpanel.util.SkullCache;
import com.velvinex.lib.item.ItemBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * "Where is this item?" — search by item ID (or #tag) and see, per online
 * player, how many matching items they carry in each storage (main
 * inventory, ender chest, extra inventory sections). Click a row to open
 * that player's {@link InventoryEditMenu} read-only.
 */
public class FindItemMenu extends SearchablePagedMenu {

 /** One online player's matching stock. */
 public record Holder(UUID uuid, String name,
 int inInventory, int inEnder, int inExtra, ItemStack sample) {
  public int total() {
   return inInventory + inEnder + inExtra;
  }
 }

 private List<Holder> rows = List.of();

 public static void open(ServerPlayer admin) {
  admin.openMenu(new SimpleMenuProvider(
   (id, inv, p) -> new FindItemMenu(id, inv, (ServerPlayer) p),
   PanelTitles.of(LanguageHelper.getText("finditem.title", admin))));
 }

 /** Open pre-searched — applies the query on the freshly-opened menu. */
 public static void open(ServerPlayer admin, String query) {
  open(admin);
  // openMenu may not leave the new menu open, so the query is applied only when the admin's
  // current menu is a FindItemMenu.
  if (admin.containerMenu instanceof FindItemMenu m) {
   m.applySearch(admin, query);
  }
 }

 public FindItemMenu(int id, Inventory playerInv, ServerPlayer admin) {
  super(id, playerInv, admin);
  rebuild();
 }

 @Override
 protected void onQuery() {
  MinecraftServer server = admin.level().getServer();
  // With no server there is nothing to scan, so the list is simply empty.
  rows = server == null ? List.of() : search(server, query);
  // Only non-blank queries are audited, so opening the menu or clearing the search leaves no
  // record.
  if (!query.isBlank()) {
   AuditManager.record(admin, AdminAction.FIND_ITEM, null, null, query);
  }
 }

 /**
  * Scan every online player for {@code query}. Each stack matches when its
  * item ID matches the parsed query or it is in one of the query's tags;
  * results are sorted by total count, highest first.
  */
 public static List<Holder> search(MinecraftServer server, String query) {
  RegistryQuery q = RegistryQuery.parse(query);
  // A query that parses to nothing returns before any player is scanned.
  if (q.isEmpty()) {
   return List.of();
  }
  // Tag keys are built once per search, not once per stack.
  List<TagKey<Item>> tags = new ArrayList<>();
  for (var t : q.tags()) {
   tags.add(TagKey.create(Registries.ITEM, t));
  }

  List<Holder> out = new ArrayList<>();
  for (ServerPlayer player : server.getPlayerList().getPlayers()) {
   // A one-element array lets count and countOne share one sample across all of this player's
   // storages. The first match wins, checked in order: main inventory, ender chest, then extra
   // sections.
   ItemStack[] sample = { ItemStack.EMPTY };
   int inventory = count(player.getInventory(), q, tags, sample);
   int ender = count(player.getEnderChestInventory(), q, tags, sample);
   int extra = 0;
   for (InventoryExtensions.Section section : InventoryExtensions.sections(player)) {
    for (int i = 0; i < section.slots().size(); i++) {
     extra += countOne(section.slots().get(i), q, tags, sample);
    }
   }
   // Players with no matching items get no row.
   if (inventory + ender + extra > 0) {
    out.add(new Holder(player.getUUID(), player.getName().getString(),
     inventory, ender, extra, sample[0]));
   }
  }
  // Highest total first. List.sort is stable, so ties keep the player-list order.
  out.sort(Comparator.comparingInt(Holder::total).reversed());
  return out;
 }

 private static int count(Container container, RegistryQuery q,
   List<TagKey<Item>> tags, ItemStack[] sample) {
  int n = 0;
  for (int i = 0; i < container.getContainerSize(); i++) {
   n += countOne(container.getItem(i), q, tags, sample);
  }
  return n;
 }

 private static int countOne(ItemStack stack, RegistryQuery q,
   List<TagKey<Item>> tags, ItemStack[] sample) {
  // Empty slots are skipped, so the sample can never be an empty stack.
  if (stack.isEmpty()) return 0;
  boolean match = q.matchesId(BuiltInRegistries.ITEM.getKey(stack.getItem()));
  // Tags are tested only until one matches; a query with tags needs one of them as well as the id.
  boolean tagged = tags.isEmpty();
  for (int i = 0; !tagged && i < tags.size(); i++) {
   tagged = stack.is(tags.get(i));
  }
  if (!match || !tagged) return 0;
  if (sample[0].isEmpty()) sample[0] = stack;
  // Counts items, not stacks: stacks of 64, 64 and 10 add up to 138.
  return stack.getCount();
 }

 @Override
 protected int contentSize() {
  return rows.size();
 }

 @Override
 protected String emptyMessageKey() {
  return query.isBlank() ? "finditem.hint" : "finditem.none";
 }

 @Override
 protected void renderEntry(int index, int slot) {
  Holder h = rows.get(index);
  ItemBuilder b = ItemBuilder.of(SkullCache.createSkull(h.uuid(), h.name()))
   .name(Component.literal("§a" + h.name() + " §7x§f" + h.total()))
   .addLore(Component.literal("§7" + h.sample().getHoverName().getString()));
  if (h.inInventory() > 0) b.addLore(Component.literal("§8" + t("invedit.tab.inventory") + ": §f" + h.inInventory()));
  if (h.inEnder() > 0)     b.addLore(Component.literal("§8" + t("invedit.tab.ender") + ": §f" + h.inEnder()));
  if (h.inExtra() > 0)     b.addLore(Component.literal("§8" + t("invedit.tab.extra") + ": §f" + h.inExtra()));
  b.addLore(Component.literal("§8" + t("finditem.click")));
  getContainer().setItem(slot, b.build());
 }

 private String t(String key) {
  return LanguageHelper.getText(key, admin);
 }

 @Override
 protected void onEntryClick(int index, int button, ContainerInput clickType) {
  // Viewing permission is checked again on each click.
  if (!InventoryEditMenu.canView(admin)) return;
  Holder h = rows.get(index);
  admin.closeContainer();
  // true opens the inventory read-only.
  InventoryEditMenu.open(admin, h.uuid(), h.name(), true);
 }

 @Override
 protected void goBack() {
  StaffToolsMenu.open(admin);
 }
}
