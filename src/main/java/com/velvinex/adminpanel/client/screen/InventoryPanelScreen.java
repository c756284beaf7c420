/*
 * Draws a chest-menu panel as a grid of entry cells with coloured group bands, optional armour
 * placeholders and corner tags, and can show the player's own inventory shifted up beneath it. The
 * constructor moves the own-inventory slots, computeGeometry places the grid in the body area, and
 * extractRenderState paints the background, slots, corners, details, footer and tooltips in that
 * order. Unused rows and filler frames keep their menu slots, but isHidden, isHovering and
 * extractTooltip skip them. Clicks on own-inventory slots or the summary slot go to the panel's
 * click handler while nothing is carried; other clicks go to vanilla handling.
 */
package com.velvinex.adminpanel.client.screen;

import com.velvinex.adminpanel.gui.PanelLayout;
import com.velvinex.lib.client.ArcadiaTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Player panel: a grid of up to five rows of entries, optionally followed by the
 * player's own inventory moved up beneath it, inside the Arcadia shell.
 */
public class InventoryPanelScreen extends PanelScreen {

    private static final int GRID_W = 162;
    private static final int GRID_ROWS = 5;
    private static final int SLOT_X0 = 8;
    private static final int SLOT_Y0 = 18;
    /**
     * Ends the five 18px grid rows that start at SLOT_Y0: 18 + 5 * 18 = 108.
     */
    private static final int HIDDEN_FROM_Y = 108; // unused rows
    private static final int VANILLA_OWN_Y = 139; // vanilla inventory block first slot
    private static final int OWN_FROM_Y = 114; // own inventory block moved here
    private static final int OWN_TO_Y = 190; // 18px hotbar row ends at 190
    private static final int LABEL_ROOM = 120;
    private static final int[] GROUP_COLOURS = {
        0xFFD4A847, 0xFF4ECCA3, 0xFFB98AE0, 0xFF6FB6E8, 0xFFE0A050
    };

    private int gridX;
    private int gridY;

    public InventoryPanelScreen(ChestMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Relocate the player's own slots (vanilla gap y=139) adjacent to the grid.
        for (int i = CHEST_SLOTS; i < menu.slots.size(); i++) {
            // Stops at the first slot above the vanilla own-inventory block, so only that block
            // and the rows after it are moved.
            Slot s = menu.slots.get(i);
            if (s.y < VANILLA_OWN_Y) break;
            // A new Slot is built with the shifted y: a slot at y=139 lands at 114, and a hotbar
            // slot at y=197 lands at 172.
            Slot moved = new Slot(s.container, s.getContainerSlot(), s.x, s.y - VANILLA_OWN_Y + OWN_FROM_Y);
            // Copies the menu position so clicks and slot lookups still resolve to index i.
            moved.index = i;
            menu.slots.set(i, moved);
        }
    }

    @Override
    protected void computeGeometry() {
        super.computeGeometry();
        // Label space is capped at LABEL_ROOM and drops to zero when the body is narrow. With
        // centerW=300, 300-162-8=130 is capped to 120, and gridX = centerX + 120 + (300-120-162)/2
        // = centerX + 129.
        int labelRoom = Math.min(LABEL_ROOM, Math.max(0, centerW - GRID_W - 8));
        gridX = centerX + labelRoom + Math.max(0, (centerW - labelRoom - GRID_W) / 2);
        // The top gap is bodyH-172 clamped to 1..12, so with bodyH=180 the grid starts 8px below
        // bodyY.
        gridY = bodyY + Math.max(1, Math.min(12, bodyH - 172));
        // Vanilla slot coordinates are relative to leftPos/topPos, so this offset puts slot
        // (SLOT_X0, SLOT_Y0) exactly at gridX/gridY.
        leftPos = gridX - SLOT_X0;
        topPos = gridY - SLOT_Y0;
    }

    private void extractBg(@NotNull GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        renderChrome(g, mouseX, mouseY);
        renderHeader(g, mouseX, mouseY);
        renderRail(g, mouseX, mouseY);
        renderActions(g, mouseX, mouseY);

        PanelLayout layout = layout();
        int lastRow = lastUsedRow();
        List<PanelLayout.Section> groups = new ArrayList<>();
        // Only sections that start inside the content slots become grid groups; the own-inventory
        // section is drawn separately.
        for (PanelLayout.Section s : layout.sections()) {
            if (s.slot() >= 0 && s.slot() < CONTENT_SLOTS) groups.add(s);
        }
        groups.sort((x, y) -> Integer.compare(x.slot(), y.slot()));
        // Horizontal space between the panel's left edge and the grid, used for the band width and
        // the labels.
        int room = gridX - centerX - 6;

        for (int i = 0; i < groups.size(); i++) {
            int fromRow = groups.get(i).slot() / 9;
            // A group ends on the row before the next group starts, and the last group runs to
            // lastRow. Groups at slots 0 and 18 cover rows 0..1 and then 2..lastRow.
            int toRow = i + 1 < groups.size() ? groups.get(i + 1).slot() / 9 - 1 : lastRow;
            // A group that starts on the same row as the next one spans no rows and is skipped.
            if (toRow < fromRow) continue;
            int colour = GROUP_COLOURS[i % GROUP_COLOURS.length];
            int top = gridY + fromRow * 18 - 2;
            int bottom = gridY + (toRow + 1) * 18;
            int left = gridX - Math.max(0, Math.min(room, LABEL_ROOM)) - 2;
            g.fill(left, top, gridX + GRID_W + 2, bottom,
                    (i % 2 == 0) ? 0x14FFFFFF : 0x0AFFFFFF);
            g.fill(left, top, left + 2, bottom, colour);
            if (room >= 24 && !groups.get(i).label().isEmpty()) {
                String label = ellipsize(groups.get(i).label(), room - 8);
                // Centres the label vertically in the band, and the x below right-aligns it 6px
                // left of the grid.
                int labelY = top + (bottom - top) / 2 - 4;
                g.text(font, label, gridX - 6 - font.width(label), labelY, colour, false);
            }
        }

        for (int slot = 0; slot < CONTENT_SLOTS; slot++) {
            int x = gridX + (slot % 9) * 18;
            int y = gridY + (slot / 9) * 18;
            Entry e = entry(slot);
            Slot real = menu.getSlot(slot);
            // Same test as isHidden, so filler frames holding an item leave a gap in the grid.
            if (e.filler && !real.getItem().isEmpty()) continue; // filler frame: no cell
            if (e.button) {
                g.fill(x - 1, y - 1, x + 17, y + 17, ArcadiaTheme.withAlpha(0xFFD4A847, 0x30));
            } else {
                g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF0A0A0C);
                ArcadiaTheme.drawBorder(g, x - 1, y - 1, 18, 18, 0xFF2B2B32);
                PanelLayout.SlotHint hint = layout.hint(slot);
                if (hint != null && real.getItem().isEmpty()) {
                    // Empty armour slot: draw a dimmed placeholder item.
                    Identifier ghost = ghostOf(hint.icon());
                    // The placeholder is drawn only when both lookups know the icon; the dark fill
                    // then dims it.
                    if (ghost != null) {
                        Item ghostItem = ghostItem(hint.icon());
                        if (ghostItem != null && ghostItem != Items.AIR) {
                            g.item(new ItemStack(ghostItem), x, y);
                            g.fill(x, y, x + 16, y + 16, ArcadiaTheme.withAlpha(0xFF101013, 0x70));
                        }
                    }
                }
            }
        }
        PanelLayout.Section own = ownSection();
        if (own != null) {
            renderOwnInventory(g, own, room);
        }
        // The outline covers rows 0 to lastUsedRow, so trailing frame-only rows fall outside it.
        ArcadiaTheme.drawBorder(g, gridX - 3, gridY - 3, GRID_W + 4, (lastRow + 1) * 18 + 4,
                ArcadiaTheme.withAlpha(0xFFB87333, 0x90));
    }

    /** The own-inventory section, or null if the layout doesn't declare one. */
    @Nullable
    private PanelLayout.Section ownSection() {
        for (PanelLayout.Section s : layout().sections()) {
            // The own-inventory section is marked by starting at CHEST_SLOTS; the first such
            // section wins.
            if (s.slot() == CHEST_SLOTS) return s;
        }
        return null;
    }

    /**
     * Slots to hide: unused grid slots and filler-frame slots. The container slots keep
     * their indices (held items, logic) — only their drawing is skipped.
     */
    private boolean isHidden(int index) {
        // Own-inventory slots are checked first, so every index from CHEST_SLOTS up depends only
        // on whether the layout declares that section.
        if (index >= CHEST_SLOTS) return ownSection() == null; // own inventory: only when declared
        if (index >= CONTENT_SLOTS) return true; // unused rows hidden
        return entry(index).filler && !menu.getSlot(index).getItem().isEmpty();
    }

    /** Placeholder items for empty armour slots, keyed by hint icon. */
    @Nullable
    private static Item ghostItem(String icon) {
        return switch (icon) {
            case "helmet" -> Items.LEATHER_HELMET;
            case "chestplate" -> Items.LEATHER_CHESTPLATE;
            case "leggings" -> Items.LEATHER_LEGGINGS;
            case "boots" -> Items.LEATHER_BOOTS;
            case "shield" -> Items.SHIELD;
            default -> null;
        };
    }

    @Nullable
    private static Identifier ghostOf(String icon) {
        return switch (icon) {
            case "helmet" -> InventoryMenu.EMPTY_ARMOR_SLOT_HELMET;
            case "chestplate" -> InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE;
            case "leggings" -> InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS;
            case "boots" -> InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS;
            case "shield" -> InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD;
            default -> null;
        };
    }

    /**
     * The relocated own inventory block: band, label and slot cells styled like the
     * grid groups above it.
     */
    private void renderOwnInventory(GuiGraphicsExtractor g, PanelLayout.Section own, int room) {
        // The band starts 2px above the moved block and ends at OWN_TO_Y, matching the -2 top
        // offset of the grid bands.
        int top = topPos + OWN_FROM_Y - 2;
        int bottom = topPos + OWN_TO_Y;
        int colour = 0xFFB87333;
        int left = gridX - Math.max(0, Math.min(room, LABEL_ROOM)) - 2;
        g.fill(left, top, gridX + GRID_W + 2, bottom, 0x14FFFFFF);
        g.fill(left, top, left + 2, bottom, colour);
        if (room >= 24 && !own.label().isEmpty()) {
            String label = ellipsize(own.label(), room - 8);
            g.text(font, label, gridX - 6 - font.width(label), top + (bottom - top) / 2 - 4, colour, false);
        }
        // Cells are drawn at each slot's moved coordinates, so they follow the shift made in the
        // constructor.
        for (int index = CHEST_SLOTS; index < menu.slots.size(); index++) {
            Slot s = menu.getSlot(index);
            int x = leftPos + s.x;
            int y = topPos + s.y;
            g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF0A0A0C);
            ArcadiaTheme.drawBorder(g, x - 1, y - 1, 18, 18, 0xFF2B2B32);
        }
        ArcadiaTheme.drawBorder(g, gridX - 3, top - 1, GRID_W + 4, bottom - top + 2,
                ArcadiaTheme.withAlpha(colour, 0x90));
    }

    /**
     * Returns the row of the last slot that is not a filler frame, or 0 if every slot is a frame.
     * If slots 0-26 are real and 27-44 are frames, the result is 2.
     */
    private int lastUsedRow() {
        int last = 0;
        for (int slot = 0; slot < CONTENT_SLOTS; slot++) {
            Entry e = entry(slot);
            boolean frame = e.filler && !menu.getSlot(slot).getItem().isEmpty();
            if (!frame) last = slot / 9;
        }
        return last;
    }

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The background goes first so super draws slots and items on top of it, and the corner
        // tags come after so they sit above the items.
        extractBg(g, partialTick, mouseX, mouseY);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        renderCorners(g);
        // The hovered entry used by the details view is updated only for content slots that are
        // not fillers; otherwise the previous value is kept.
        if (hoveredSlot != null && hoveredSlot.index < CONTENT_SLOTS && !entry(hoveredSlot.index).filler) {
            hoverSlot = hoveredSlot.index;
        }
        renderDetails(g, mouseX, mouseY);
        List<String> hints = new ArrayList<>();
        hints.add(tr("arcadiaadminpanel.ui.hint.inventory"));
        hints.addAll(baseHints(false));
        renderFooter(g, hints);
        extractTooltip(g, mouseX, mouseY);
        // With a rail narrower than 60px, the hovered rail entry's label is shown as a tooltip.
        if (hoverNav != null && railW < 60) g.setTooltipForNextFrame(Component.literal(hoverNav.label()), mouseX, mouseY);
    }

    private void renderCorners(GuiGraphicsExtractor g) {
        PanelLayout layout = layout();
        g.pose().pushMatrix();
        g.pose().translate(0, 0);
        for (int slot = 0; slot < CONTENT_SLOTS; slot++) {
            PanelLayout.SlotHint hint = layout.hint(slot);
            if (hint == null || hint.corner().isEmpty()) continue;
            int x = gridX + (slot % 9) * 18;
            int y = gridY + (slot / 9) * 18;
            g.pose().pushMatrix();
            g.pose().translate(x + 1, y + 1);
            // Corner text is drawn at half scale, 1px inside the cell's top-left corner.
            g.pose().scale(0.5f, 0.5f);
            g.text(font, hint.corner(), 0, 0, ArcadiaTheme.withAlpha(0xFFD4A847, 0xD0), true);
            g.pose().popMatrix();
        }
        g.pose().popMatrix();
    }

    @Override
    protected void extractTooltip(@NotNull GuiGraphicsExtractor g, int x, int y) {
        if (hoveredSlot != null && hoveredSlot.index < CONTENT_SLOTS) {
            int slot = hoveredSlot.index;
            Entry e = entry(slot);
            boolean frame = e.filler && !hoveredSlot.getItem().isEmpty();
            // Filler frames holding an item get no tooltip at all, not even the item's own one.
            if (frame) return;
            PanelLayout.SlotHint hint = layout().hint(slot);
            // An empty hinted slot shows the hint label in grey, but only when nothing is carried,
            // so drag and drop tooltips are not replaced.
            if (hint != null && hoveredSlot.getItem().isEmpty() && menu.getCarried().isEmpty()) {
                g.setTooltipForNextFrame(Component.literal(hint.label()).withStyle(ChatFormatting.GRAY), x, y);
                return;
            }
        }
        super.extractTooltip(g, x, y);
    }

    @Override
    protected void extractSlot(@NotNull GuiGraphicsExtractor g, @NotNull Slot slot, int mouseX, int mouseY) {
        // Unused grid slots and filler frames are not drawn.
        if (isHidden(slot.index)) return;
        // Visible slots are drawn by the normal slot rendering.
        super.extractSlot(g, slot, mouseX, mouseY);
    }

    @Override
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Hidden slots aren't clickable (no phantom holds).
        if (width == 16 && height == 16) {
            if (y >= OWN_FROM_Y) {
                // When an own-inventory section is declared, control falls through to the normal
                // hover check.
                if (ownSection() == null) return false; // no own inventory to interact with
            } else if (y >= HIDDEN_FROM_Y) {
                return false;
            } else {
                // Maps the slot position back to a grid index: x=26, y=36 gives column 1, row 1,
                // index 10.
                int col = (x - SLOT_X0) / 18;
                int row = (y - SLOT_Y0) / 18;
                int index = row * 9 + col;
                if (index >= 0 && index < CONTENT_SLOTS && entry(index).filler
                        && !menu.getSlot(index).getItem().isEmpty()) {
                    return false;
                }
            }
        }
        return super.isHovering(x, y, width, height, mouseX, mouseY);
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop) {
        // Always false, so no click position is ever treated as outside the container window.
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Custom routing only applies while the cursor holds nothing; with a carried stack,
        // vanilla placing and swapping run instead.
        if (menu.getCarried().isEmpty()) {
            int slot = hitAt(mouseX, mouseY);
            if (handleSharedClick(slot)) return true;
            // Own-inventory slots and the summary slot go to the panel's click handler. The slot
            // >= 0 test stops a miss (negative hit) from matching the summary slot.
            if (slot >= CONTENT_SLOTS || (slot >= 0 && slot == layout().summarySlot())) {
                click(slot, button, event.hasShiftDown());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The rail takes the scroll first, and only an unhandled scroll reaches vanilla.
        return scrollRail(mouseX, mouseY, scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Panel shortcuts run before vanilla key handling, so a handled key never reaches super.
        if (handleShortcut(keyCode, false)) return true;
        return super.keyPressed(event);
    }
}
