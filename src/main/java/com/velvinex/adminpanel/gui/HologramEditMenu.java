/*
 * Shows one hologram, looked up by id, as a paged menu whose first FIXED entries are action cards
 * and whose remaining entries are its lines; entry index minus FIXED gives the zero-based line
 * number. Edits are sent as command strings through HologramsCompat.command and written to the
 * audit log. Chat-prompted edits close this menu and open a fresh one when the reply arrives,
 * while in-place actions reload the hologram and resend the layout. Deleting the hologram and
 * removing a line each need a second click, tracked in confirmDelete and pendingRemove.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.event.ChatListener;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.HologramsCompat;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.util.SoundHelper;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * One hologram: its actions (add line, move here, go, delete), then its
 * lines as a paged list. Left-click a line edits it via chat input,
 * right-click twice removes it. Changes are dispatched as commands through
 * {@link HologramsCompat#command}.
 */
public class HologramEditMenu extends PagedMenu {

 /**
  * These are entry indices, not slots; FIXED must equal their count so that line entries start
  * right after the last action card.
  */
 private static final int I_ADD = 0, I_MOVE = 1, I_GO = 2, I_DELETE = 3;
 private static final int FIXED = 4;

 private final String id;
 @Nullable private HologramsCompat.Hologram hologram;
 /**
  * Set by the first click on the delete card so that the second click deletes; a newly opened menu
  * starts with it false.
  */
 private boolean confirmDelete;
 /** Entry index pending a second right-click removal. */
 private int pendingRemove = -1;

 public static void open(ServerPlayer admin, String id) {
  admin.openMenu(new SimpleMenuProvider(
   (cid, inv, p) -> new HologramEditMenu(cid, inv, (ServerPlayer) p, id),
   PanelTitles.of(LanguageHelper.getText("holograms.edit.title", admin) + ": " + id)));
 }

 public HologramEditMenu(int cid, Inventory playerInv, ServerPlayer admin, String id) {
  super(cid, playerInv, admin);
  this.id = id;
  reload();
  rebuild();
 }

 /**
  * Scans the full list on each call; if several holograms share the id the last one wins, and if
  * none matches the field stays null, which makes contentSize 0 and shows "holograms.gone".
  */
 private void reload() {
  hologram = null;
  for (HologramsCompat.Hologram h : HologramsCompat.list()) {
   if (h.id().equals(id)) hologram = h;
  }
 }

 private List<String> lines() {
  return hologram == null ? List.of() : hologram.lines();
 }

 @Override
 protected int contentSize() {
  return hologram == null ? 0 : FIXED + lines().size();
 }

 @Override
 protected String emptyMessageKey() {
  return "holograms.gone";
 }

 @Override
 protected void renderEntry(int index, int slot) {
  ItemBuilder b = switch (index) {
   case I_ADD -> ItemBuilder.of(Items.WRITABLE_BOOK)
    .name(Component.literal("§a" + t("holograms.add_line")));
   case I_MOVE -> ItemBuilder.of(Items.PISTON)
    .name(Component.literal("§e" + t("holograms.move_here")))
    .addLore(Component.literal("§7" + t("holograms.move_here.hint")));
   case I_GO -> ItemBuilder.of(Items.ENDER_PEARL)
    .name(Component.literal("§b" + t("holograms.go")));
   case I_DELETE -> ItemBuilder.of(Items.BARRIER)
    .name(Component.literal("§c" + t("holograms.delete")))
    .addLore(Component.literal(confirmDelete ? "§c" + t("holograms.delete.confirm") : "§8" + t("holograms.delete.hint")));
   default -> {
    // Lines are zero-based here but shown to the admin starting at 1.
    int line = index - FIXED;
    yield ItemBuilder.of(Items.PAPER)
     .name(Component.literal("§7" + (line + 1) + ". §f" + previewLine(lines().get(line))))
     .addLore(Component.literal(pendingRemove == index
      ? "§c" + t("holograms.line.remove.confirm") : "§8" + t("holograms.line.click")));
   }
  };
  getContainer().setItem(slot, b.build());
 }

 private static String previewLine(String line) {
  return HologramsMenu.preview(line);
 }

 @Override
 protected void onEntryClick(int index, int button, ContainerInput clickType) {
  // The permission is checked again inside each chat callback, because the reply arrives later and
  // may come after the permission has changed.
  if (!AdminPermissions.HOLOGRAMS.check(admin) || hologram == null) return;
  switch (index) {
   case I_ADD -> {
    ChatListener.ask(admin, t("holograms.add_line.prompt"), (p, text) -> {
     if (!text.isEmpty() && AdminPermissions.HOLOGRAMS.check(p)) {
      HologramsCompat.command(p, "addline " + id + " " + text);
      AuditManager.recordServer(p, AdminAction.HOLOGRAM, "addline " + id);
     }
     // The editor reopens even on an empty reply, so sending nothing just returns the admin to
     // this menu.
     open(p, id);
    });
    admin.closeContainer();
   }
   case I_MOVE -> {
    if (HologramsCompat.moveHere(admin, id)) {
     AuditManager.recordServer(admin, AdminAction.HOLOGRAM, "move " + id);
     SoundHelper.playAt(admin, SoundHelper.SUCCESS);
    }
    // Refresh runs even when the move fails, so the view always reflects the hologram's current
    // state.
    refresh();
   }
   case I_GO -> HologramsMenu.teleport(admin, hologram);
   case I_DELETE -> {
    if (!confirmDelete) {
     confirmDelete = true;
     rebuild();
     return;
    }
    if (HologramsCompat.delete(id)) {
     admin.sendSystemMessage(ArcadiaMessages.success(t("holograms.deleted").replace("%name%", id)));
     AuditManager.recordServer(admin, AdminAction.HOLOGRAM, "delete " + id);
    }
    HologramsMenu.open(admin);
   }
   default -> {
    int line = index - FIXED;
    // Right-click needs two presses on the same line: the first marks it and redraws with the
    // confirm lore, and the second sends removeline. Right-clicking a different line moves the
    // mark to that line.
    if (button == 1) {
     if (pendingRemove != index) {
      pendingRemove = index;
      rebuild();
      return;
     }
     HologramsCompat.command(admin, "removeline " + id + " " + line);
     AuditManager.recordServer(admin, AdminAction.HOLOGRAM, "removeline " + id + " " + line);
     pendingRemove = -1;
     // The remaining lines shift down after a removal, so reloading is needed to keep entry
     // indices matched to line numbers.
     refresh();
     return;
    }
    ChatListener.ask(admin, t("holograms.line.prompt").replace("%n%", String.valueOf(line + 1)),
     (p, text) -> {
      if (!text.isEmpty() && AdminPermissions.HOLOGRAMS.check(p)) {
       HologramsCompat.command(p, "setline " + id + " " + line + " " + text);
       AuditManager.recordServer(p, AdminAction.HOLOGRAM, "setline " + id + " " + line);
      }
      open(p, id);
     });
    admin.closeContainer();
   }
  }
 }

 private void refresh() {
  reload();
  rebuild();
  PanelLayoutSync.send(admin, this);
 }

 @Override
 public PanelLayout panelLayout() {
  PanelLayout.Builder b = PanelLayout.builder()
   .back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
   .help(t("help.hologram_edit"));
  // Section and danger markers point at entry positions 0, FIXED and I_DELETE, so they are added
  // only for page 0 and only while the hologram exists.
  if (page == 0 && hologram != null) {
   b.section(0, t("holograms.section.actions"))
    .section(FIXED, t("holograms.section.lines"))
    .danger(I_DELETE);
  }
  return b.build();
 }

 @Override
 protected void goBack() {
  HologramsMenu.open(admin);
 }

 private String t(String key) {
  return LanguageHelper.getText(key, admin);
 }
}
