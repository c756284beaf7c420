/*
 * Lists holograms matching the search query, placed after a fixed create card at entry 0, so
 * hologram rows sit at entry index minus one. onQuery recomputes the rows, and the constructor
 * calls it before the first rebuild. The create card asks in chat for an id followed by the text,
 * sends the create command and reopens this menu. Right-clicking a row opens HologramEditMenu; any
 * other click teleports. teleport and preview are also used by HologramEditMenu.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.event.ChatListener;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BackManager;
import com.velvinex.adminpanel.util.HologramsCompat;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.WaystonesCompat;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

/**
 * Hologram browser: one armor stand per hologram showing its id and
 * location, with the first lines previewed in its lore. Left-click
 * teleports the admin to the hologram; right-click opens
 * {@link HologramEditMenu}. A lime-dye card creates a new hologram
 * (chat input, then the {@code create} command).
 */
public class HologramsMenu extends SearchablePagedMenu {

 private static final int FIXED = 1; // index 0 = create card

 private List<HologramsCompat.Hologram> rows = List.of();

 public static void open(ServerPlayer admin) {
  admin.openMenu(new SimpleMenuProvider(
   (id, inv, p) -> new HologramsMenu(id, inv, (ServerPlayer) p),
   PanelTitles.of(LanguageHelper.getText("holograms.title", admin))));
 }

 public HologramsMenu(int id, Inventory playerInv, ServerPlayer admin) {
  super(id, playerInv, admin);
  onQuery();
  rebuild();
 }

 @Override
 protected void onQuery() {
  // The match is case-insensitive against the id or all lines joined with spaces. For example, the
  // query "Spawn" matches id "spawn_hub" or a line "Welcome to spawn"; an empty query keeps every
  // hologram.
  String q = query.toLowerCase(Locale.ROOT);
  List<HologramsCompat.Hologram> all = HologramsCompat.list();
  rows = q.isEmpty() ? all : all.stream()
   .filter(h -> h.id().toLowerCase(Locale.ROOT).contains(q)
    || String.join(" ", h.lines()).toLowerCase(Locale.ROOT).contains(q))
   .toList();
 }

 @Override
 protected int contentSize() {
  // The create card is counted even when no holograms exist, so entry 0 is always present.
  return rows.size() + FIXED;
 }

 @Override
 protected void renderEntry(int index, int slot) {
  if (index == 0) {
   getContainer().setItem(slot, ItemBuilder.of(Items.DYE.lime())
    .name(Component.literal("§a" + t("holograms.create")))
    .addLore(Component.literal("§7" + t("holograms.create.hint")))
    .build());
   return;
  }
  HologramsCompat.Hologram h = rows.get(index - 1);
  ItemBuilder b = ItemBuilder.of(Items.ARMOR_STAND)
   .name(Component.literal("§e" + h.id()))
   .addLore(Component.literal("§7" + shortDim(h.world()) + " §8· §7"
    + (int) Math.floor(h.x()) + ", " + (int) Math.floor(h.y()) + ", " + (int) Math.floor(h.z())));
  // Shows at most three lines: on the fourth iteration, shown++ reaches 3 and a remainder marker
  // is added instead. For example, 5 lines give three previews and then "… +2".
  int shown = 0;
  for (String line : h.lines()) {
   if (shown++ >= 3) {
    b.addLore(Component.literal("§8… +" + (h.lines().size() - 3)));
    break;
   }
   b.addLore(Component.literal("§f" + preview(line)));
  }
  b.addLore(Component.literal("§8" + t("holograms.click")));
  getContainer().setItem(slot, b.build());
 }

 @Override
 protected void onEntryClick(int index, int button, ContainerInput clickType) {
  if (!AdminPermissions.HOLOGRAMS.check(admin)) return;
  if (index == 0) {
   ChatListener.ask(admin, t("holograms.create.prompt"), (p, typed) -> {
    if (!AdminPermissions.HOLOGRAMS.check(p)) return;
    // The limit of 2 splits off only the first word as the id and keeps the rest, inner spaces
    // included, as the text. For example, "hub Welcome home" gives id "hub" and text "Welcome
    // home". A single word is reported as bad input, while a blank reply just reopens the menu.
    String[] parts = typed.trim().split("\\s+", 2);
    if (parts.length == 2 && HologramsCompat.validId(parts[0])) {
     HologramsCompat.command(p, "create " + parts[0] + " " + parts[1]);
     AuditManager.recordServer(p, AdminAction.HOLOGRAM, "create " + parts[0]);
    } else if (!typed.isBlank()) {
     p.sendSystemMessage(ArcadiaMessages.error(LanguageHelper.getText("holograms.bad_input", p)));
    }
    open(p);
   });
   admin.closeContainer();
   return;
  }
  HologramsCompat.Hologram h = rows.get(index - 1);
  if (button == 1) {
   HologramEditMenu.open(admin, h.id());
  } else {
   teleport(admin, h);
  }
 }

 /** Push the Back stack and land the admin on the hologram, one block
  *  above its anchor. */
 static void teleport(ServerPlayer admin, HologramsCompat.Hologram h) {
  MinecraftServer server = admin.level().getServer();
  // If the server or the named dimension cannot be resolved, nothing happens: the menu stays open
  // and the Back stack is not pushed.
  ServerLevel level = server == null ? null
   : WaystonesCompat.level(server, h.world());
  if (level == null) return;
  // Pushed before teleportTo, while the admin is still at the old position.
  BackManager.push(admin);
  admin.closeContainer();
  // The empty relative set makes the coordinates absolute; the admin's own rotation is kept.
  admin.teleportTo(level, h.x(), h.y() + 1.0, h.z(), Set.of(),
   admin.getYRot(), admin.getXRot(), true);
  SoundHelper.playAt(admin, SoundHelper.TELEPORT);
 }

 /** Single-line preview of a hologram line: clamped to 60 characters and
  *  with '&' color codes turned into section signs. */
 static String preview(String line) {
  // The cut is made before '&' is replaced, so color codes count toward the 60 characters; for
  // example, a 70-character line becomes its first 60 characters plus "…".
  String s = line.length() > 60 ? line.substring(0, 60) + "…" : line;
  return s.replace('&', '§');
 }

 @Override
 public PanelLayout panelLayout() {
  PanelLayout.Builder b = PanelLayout.builder()
   .back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
   .serverSearch().searchHint(t("holograms.search"))
   .help(t("help.holograms"));
  if (page == 0) b.section(0, t("holograms.section.new")).section(FIXED, t("holograms.section.all"));
  return b.build();
 }

 /** "minecraft:the_nether" → "the_nether". */
 private static String shortDim(String id) {
  // An id without a colon is returned whole.
  int colon = id.indexOf(':');
  return colon >= 0 ? id.substring(colon + 1) : id;
 }

 private String t(String key) {
  return LanguageHelper.getText(key, admin);
 }
}
