package com.velvinex.adminpanel.client.screen;

import com.velvinex.adminpanel.client.ClientPanelLayouts;
import com.velvinex.adminpanel.gui.PanelLayout;
import com.velvinex.lib.client.ArcadiaTheme;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The shared look of every admin panel. Each screen keeps its {@link ChestMenu} for its data but never
 * draws the chest: this base class renders the panel chrome (title bar, navigation rail, action column,
 * details pane, footer) and maps clicks back to the underlying slots.
 *
 * <p>The layout is responsive: the side columns shrink to narrow strips as the panel narrows.
 *
 * <p>Everything is driven by the {@code PanelLayout} held in {@link ClientPanelLayouts}; without one,
 * the previous and next arrows are inferred from the bottom row.
 */
public abstract class PanelScreen extends AbstractContainerScreen<ChestMenu> {

    protected static final int CONTENT_SLOTS = 45;
    protected static final int CHEST_SLOTS = 54;

    protected static final int HEADER_H = 26;
    protected static final int FOOTER_H = 14;
    protected static final int PAD = 6;
    protected static final int ACTION_H = 20;
    protected static final int RAIL_ROW = 15;
    protected static final int RAIL_HEAD = 13;

    /** Base of the synthetic hit ids of navigation entries: entry {@code i} answers {@code NAV_BASE - i}. */
    protected static final int NAV_BASE = -1000;

    private static final Pattern PAGE =
            Pattern.compile("(\\d+)\\s*/\\s*(\\d+)");

    /** Panel rectangle, absolute coordinates. */
    protected int px, py, pw, ph;
    /** Top of the body band between header and footer. */
    protected int bodyY, bodyH;
    /** The columns. The rail width is 0 when the rail is not drawn. */
    protected int railX, railW, centerX, centerW, rightX, rightW;
    /** Top of the details pane, below the action buttons. */
    protected int detailsTop;
    /** Whether the details pane is drawn at all. */
    protected boolean detailsShown;

    /** What the screen knows about one slot, cooked once from the item stack. */
    protected static final class Entry {
        ItemStack stack = ItemStack.EMPTY;
        boolean filler = true;
        /** The name carries colour codes, so it is a button; otherwise it is an item with a tooltip. */
        boolean button;
        Component name = Component.empty();
        String plainName = "";
        List<Component> lines = List.of();
        /** Lore lines mentioning a click, colour-stripped: they describe what clicking does. */
        List<String> hints = List.of();
        /** Up to three other lore lines, joined, for the collapsed card. */
        @Nullable Component summary;
        /** "name + lores", lowercase and colour-stripped, for search. */
        String search = "";
        /** The stack's identifying colour. */
        int accent = 0xFFD4A847;
    }

    private final Entry[] cache = new Entry[CHEST_SLOTS];

    /** Every clickable rectangle drawn this frame. Hover and click both read it back, so they cannot drift apart. */
    protected final List<Hit> hits = new ArrayList<>();

    protected int hoverSlot = -1;
    @Nullable protected PanelLayout.NavEntry hoverNav;

    private int lastClickedSlot = -1;
    private long lastClickedAt;

    /** Rail scroll, pixels. */
    private int railScroll, railContentH;

    protected PanelScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Drop any layout left over for this container id.
        ClientPanelLayouts.clear(menu.containerId);
    }

    @Override
    protected void init() {
        super.init();
        computeGeometry();
    }

    /**
     * Derives the layout from the current GUI size. Also run at the start of every frame, so resizing the
     * window or changing the GUI scale reflows the panel.
     */
    protected void computeGeometry() {
        // For example, a GUI width of 854 gives margin 8 and pw = min(838, 760) = 760, with px =
        // 47. The rail is then clamp(136, 104, 136) = 136 wide and the right column clamp(190,
        // 132, 184) = 184. That puts centerX at 195, rightX at 617 and centerW at 416.
        int margin = width < 420 ? 4 : 8;
        pw = Math.min(width - margin * 2, 760);
        ph = Math.min(height - margin * 2, 420);
        px = (width - pw) / 2;
        py = (height - ph) / 2;

        bodyY = py + HEADER_H;
        bodyH = ph - HEADER_H - FOOTER_H;

        boolean nav = hasNavigation();
        // Below these widths the columns drop to narrow fixed strips.
        railW = !nav ? 0 : pw >= 560 ? clamp(pw * 18 / 100, 104, 136) : 26;
        rightW = pw >= 470 ? clamp(pw * 25 / 100, 132, 184) : 112;

        railX = px + PAD;
        centerX = railX + railW + (railW > 0 ? PAD : 0);
        rightX = px + pw - PAD - rightW;
        // The centre column never drops below 60 pixels wide.
        centerW = Math.max(60, rightX - PAD - centerX);
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /** Whether there are navigation entries to show in the left rail. */
    protected boolean hasNavigation() {
        return !ClientPanelLayouts.navigation().isEmpty();
    }

    public int getGuiLeft() {
        return px;
    }

    public int getGuiTop() {
        return py;
    }

    public int getXSize() {
        return pw;
    }

    public int getYSize() {
        return ph;
    }

    /** The layout sent for this window, or one inferred from a plain chest. */
    protected PanelLayout layout() {
        PanelLayout sent = ClientPanelLayouts.get(menu.containerId);
        return sent != null ? sent : inferredLayout();
    }

    private PanelLayout inferredLayout() {
        PanelLayout.Builder b = PanelLayout.builder();
        for (int slot = CONTENT_SLOTS; slot < CHEST_SLOTS; slot++) {
            Entry e = entry(slot);
            if (e.filler) {
                continue;
            }
            if (e.stack.is(Items.ARROW) && e.plainName.contains("<<")) {
                b.prev(slot);
            } else if (e.stack.is(Items.ARROW) && e.plainName.contains(">>")) {
                b.next(slot);
            }
        }
        return b.build();
    }

    /** Cooked content of one slot. Rebuilt only when the underlying stack changes. */
    protected Entry entry(int slot) {
        // The slot must be in 0..53 because it indexes the cache. Slots past the menu's size read
        // as empty.
        ItemStack stack = slot < menu.slots.size() ? menu.getSlot(slot).getItem() : ItemStack.EMPTY;
        Entry cached = cache[slot];
        // The cache is keyed on stack identity, not equality. A new ItemStack instance in the slot
        // rebuilds the entry, while a stack changed in place keeps its old cooked entry.
        if (cached != null && cached.stack == stack) {
            return cached;
        }
        Entry e = build(stack);
        cache[slot] = e;
        return e;
    }

    private Entry build(ItemStack stack) {
        Entry e = new Entry();
        e.stack = stack;
        if (stack.isEmpty()) {
            return e;
        }
        String raw = stack.getHoverName().getString();
        String plain = strip(raw).trim();
        // A name made only of formatting codes or whitespace leaves the entry a filler, so
        // blank-named panes are never drawn or clicked.
        if (plain.isEmpty()) {
            return e;
        }
        e.filler = false;
        e.plainName = plain;
        e.button = raw.indexOf('\u00A7') >= 0;

        if (e.button) {
            // A formatted name marks a button: the name is the label and the lore its description.
            e.name = stack.getHoverName();
            ItemLore lore = stack.get(DataComponents.LORE);
            e.lines = lore == null ? List.of() : lore.lines().stream().map(PanelScreen::readable).toList();
        } else {
            // Plain item: use the vanilla tooltip. The first line is the name.
            List<Component> tooltip = Screen.getTooltipFromItem(minecraft, stack);
            e.name = tooltip.isEmpty() ? stack.getHoverName() : tooltip.get(0);
            e.lines = tooltip.size() > 1 ? List.copyOf(tooltip.subList(1, tooltip.size())) : List.of();
        }

        List<String> hints = new ArrayList<>();
        MutableComponent summary = null;
        int parts = 0;
        for (Component line : e.lines) {
            String text = strip(line.getString()).trim();
            if (text.isEmpty()) {
                continue;
            }
            String lower = text.toLowerCase(Locale.ROOT);
            // Lines mentioning a click go only to the hints and never into the summary. Hint text
            // is still searchable through the loop below.
            if (lower.contains("click") || lower.contains("clic")) {
                hints.add(text);
            } else if (parts < 3) {
                if (summary == null) {
                    summary = Component.empty();
                } else {
                    summary.append(Component.literal("  ·  ").withStyle(ChatFormatting.DARK_GRAY));
                }
                summary.append(line);
                parts++;
            }
        }
        e.hints = List.copyOf(hints);
        e.summary = summary;

        StringBuilder sb = new StringBuilder(plain);
        for (Component line : e.lines) {
            sb.append(' ').append(strip(line.getString()));
        }
        e.search = sb.toString().toLowerCase(Locale.ROOT);
        e.accent = accentOf(raw, stack);
        return e;
    }

    /**
     * The colour a card should wear: the first non-grey colour code in the name, then the stack's rarity
     * colour unless it is white.
     */
    private static int accentOf(String raw, ItemStack stack) {
        // The bound i + 1 < length skips a trailing lone section sign that has no code after it.
        for (int i = 0; i + 1 < raw.length(); i++) {
            if (raw.charAt(i) == '\u00A7') {
                ChatFormatting f = ChatFormatting.getByCode(raw.charAt(i + 1));
                TextColor c = f == null ? null : TextColor.fromLegacyFormat(f);
                // Codes that are not colours, such as bold or reset, yield no TextColor and are
                // passed over, as are the two greys.
                if (c != null && f != ChatFormatting.GRAY && f != ChatFormatting.DARK_GRAY) {
                    return 0xFF000000 | c.getValue();
                }
            }
        }
        TextColor rarityColor = TextColor.fromLegacyFormat(stack.getRarity().color());
        Integer rarity = rarityColor == null ? null : rarityColor.getValue();
        // A white rarity colour falls back to the default accent, so common items do not get white
        // cards.
        return rarity != null && rarity != 0xFFFFFF ? 0xFF000000 | rarity : 0xFFD4A847;
    }

    /** Lifts black and dark grey colour codes in a lore line to grey so it stays readable on the dark panel. */
    private static Component readable(Component line) {
        String raw = line.getString();
        if (raw.indexOf('\u00A7') < 0) {
            return line;
        }
        // The line is rebuilt from its plain string, so only legacy codes embedded in the text
        // carry over. Any style set on the component itself is dropped.
        return Component.literal(raw.replace("\u00A78", "\u00A77").replace("\u00A70", "\u00A77"));
    }

    /** Removes formatting codes; never null. */
    protected static String strip(String s) {
        String out = ChatFormatting.stripFormatting(s);
        return out == null ? "" : out;
    }

    /* ---------------------------------------------------------------------
     *  Click dispatch
     * ------------------------------------------------------------------- */

    protected void click(int slot, int button) {
        click(slot, button, false);
    }

    /** Clicks a slot through the same {@code slotClicked} path vanilla uses. Only left and right clicks pass. */
    protected void click(int slot, int button, boolean quickMove) {
        // Out-of-range slots are ignored without touching the click flash or playing a sound.
        if (slot < 0 || slot >= menu.slots.size()) {
            return;
        }
        // Only buttons 0 and 1 pass; any other mouse button is dropped here.
        if (button != 0 && button != 1) {
            return;
        }
        ContainerInput type = quickMove ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP;
        Slot s = menu.getSlot(slot);
        slotClicked(s, slot, button, type);
        lastClickedSlot = slot;
        lastClickedAt = System.currentTimeMillis();
        playClick();
    }

    protected void playClick() {
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    protected boolean justClicked(int slot) {
        // A clicked action button keeps its pressed look for 160 ms, even after the cursor leaves
        // it.
        return slot == lastClickedSlot && System.currentTimeMillis() - lastClickedAt < 160L;
    }

    /** A clickable rectangle, keyed by slot or synthetic id. */
    protected record Hit(int x, int y, int w, int h, int slot) {
        boolean contains(double mx, double my) {
            // Edges are half-open, so adjacent rectangles never both contain a point.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * The topmost control under the cursor this frame. Nav entries answer with a synthetic id of
     * {@code NAV_BASE - index}, which is resolved by {@link #handleSharedClick}. Returns
     * {@code Integer.MIN_VALUE} when the cursor is on nothing clickable.
     */
    protected int hitAt(double mx, double my) {
        // The list is scanned from the end, so the rectangle added last wins. For example, the
        // pinned details card, added after the action buttons, takes precedence over anything
        // beneath it.
        for (int i = hits.size() - 1; i >= 0; i--) {
            if (hits.get(i).contains(mx, my)) {
                return hits.get(i).slot();
            }
        }
        // This value can never equal a slot number or a navigation id.
        return Integer.MIN_VALUE;
    }

    /**
     * Handles a click on a navigation entry, asking to navigate unless the entry is the panel already on
     * screen. Returns whether the hit was a navigation id.
     */
    protected boolean handleSharedClick(int hit) {
        // Navigation ids occupy NAV_BASE down to NAV_BASE - 499, so only the first 500 rail
        // entries resolve. Slot numbers are zero or more and the miss value is Integer.MIN_VALUE,
        // so neither falls in this band. For example, hit -1003 gives index 3.
        if (hit > NAV_BASE || hit <= NAV_BASE - 500) {
            return false;
        }
        List<PanelLayout.NavEntry> nav = ClientPanelLayouts.navigation();
        int index = NAV_BASE - hit;
        if (index >= 0 && index < nav.size()) {
            String id = nav.get(index).id();
            // Clicking the entry for the panel already shown does nothing on a top-level screen.
            // From a sub-screen it still navigates, so the same entry leads back to the panel's
            // top level.
            if (!id.equals(ClientPanelLayouts.current(menu.containerId)) || isSubScreen()) {
                playClick();
                ClientPanelLayouts.sendNavigate(id);
            }
        }
        return true;
    }

    /** Whether this window is recorded as a sub-screen for its container id. */
    protected boolean isSubScreen() {
        return ClientPanelLayouts.isSub(menu.containerId);
    }

    /* ---------------------------------------------------------------------
     *  Navigation fallbacks, derived from the layout
     * ------------------------------------------------------------------- */

    protected boolean clickBack() {
        int back = layout().backSlot();
        if (back < 0 || entry(back).filler) {
            return false;
        }
        click(back, 0);
        return true;
    }

    protected boolean clickPage(boolean next) {
        PanelLayout l = layout();
        int slot = next ? l.nextSlot() : l.prevSlot();
        if (slot < 0 || entry(slot).filler) {
            return false;
        }
        click(slot, 0);
        return true;
    }

    /* ---------------------------------------------------------------------
     *  Shell
     * ------------------------------------------------------------------- */

    /** Dims the world and draws the frame the rails and body sit in. */
    protected void renderChrome(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // This must run before every other render step each frame. It clears the previous frame's
        // hit rectangles and hover state, which the later steps refill.
        computeGeometry();
        hits.clear();
        hoverSlot = -1;
        hoverNav = null;

        // Covers the whole screen, not just the panel, so the world behind is dimmed.
        g.fill(0, 0, width, height, 0xE60A0910);
        ArcadiaTheme.drawPanel(g, px, py, pw, ph, false, 0xFFB87333);

        // Title band: a faint wash holds the header separate from the body.
        g.fill(px + 2, py + 2, px + pw - 2, py + HEADER_H - 2, 0x40000000);
        g.fill(px + PAD + 2, py + HEADER_H - 2, px + pw - PAD - 2, py + HEADER_H - 1,
                ArcadiaTheme.withAlpha(0xFFD4A847, 0x90));
        g.fill(px + PAD + 2, py + ph - FOOTER_H, px + pw - PAD - 2, py + ph - FOOTER_H + 1,
                ArcadiaTheme.withAlpha(0xFFB87333, 0x60));

        // Faint rules marking the column gutters.
        if (railW > 0) {
            int sx = centerX - PAD / 2 - 1;
            g.fill(sx, bodyY + 4, sx + 1, bodyY + bodyH - 4, ArcadiaTheme.withAlpha(0xFFB87333, 0x50));
        }
        int rx = rightX - PAD / 2 - 1;
        g.fill(rx, bodyY + 4, rx + 1, bodyY + bodyH - 4, ArcadiaTheme.withAlpha(0xFFB87333, 0x50));
    }

    /** Back or close button, page controls, entry count, breadcrumb and title. */
    protected void renderHeader(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        PanelLayout l = layout();
        int x = px + PAD + 2;
        int cy = py + 5;

        // Back, labelled as close when the slot holds a barrier.
        int back = l.backSlot();
        if (back >= 0 && !entry(back).filler) {
            Entry e = entry(back);
            String label = e.stack.is(Items.BARRIER) ? "✕ " + tr("arcadiaadminpanel.ui.close")
                    : "← " + tr("arcadiaadminpanel.ui.back");
            int bw = Math.min(font.width(label) + 12, 130);
            boolean hover = inside(mouseX, mouseY, x, cy, bw, 16);
            drawButton(g, x, cy, bw, 16, hover, 0xFFB87333);
            g.text(font, ellipsize(label, bw - 10), x + 6, cy + 4,
                    hover ? 0xFFECECF0 : 0xFFA6A6B0, false);
            hits.add(new Hit(x, cy, bw, 16, back));
            if (hover) hoverSlot = back;
            x += bw + 8;
        }

        // Right side first, so the title and path get whatever width is left.
        int right = px + pw - PAD - 2;

        // Pagination, when the inventory has it.
        int next = l.nextSlot();
        int prev = l.prevSlot();
        boolean hasNext = next >= 0 && !entry(next).filler;
        boolean hasPrev = prev >= 0 && !entry(prev).filler;
        if (hasNext || hasPrev) {
            // The page text is read from the previous-page arrow when it exists, otherwise from
            // the next-page arrow.
            String page = pageText(hasPrev ? prev : next);
            int textW = page.isEmpty() ? 0 : font.width(page) + 8;
            // The pager is laid out from the right edge: next button, then page text, then
            // previous button. The header's free right edge then moves left of it.
            int nx = right - 16;
            int tx = nx - textW;
            int bx = tx - 16;
            pagerButton(g, bx, cy, "‹", hasPrev, prev, mouseX, mouseY);
            if (!page.isEmpty()) {
                g.text(font, page, tx + 4, cy + 4, 0xFFA6A6B0, false);
            }
            pagerButton(g, nx, cy, "›", hasNext, next, mouseX, mouseY);
            right = bx - 8;
        }

        // Entry count, when the inventory is a collection.
        int count = contentCount();
        if (count > 0) {
            String c = Component.translatable(
                    count == 1 ? "arcadiaadminpanel.ui.entries.one" : "arcadiaadminpanel.ui.entries", count)
                    .getString();
            int cw = font.width(c);
            // The count is shown only if it still leaves more than 80 pixels for the title.
            if (right - cw > x + 80) {
                g.text(font, c, right - cw, cy + 4, 0xFF6E6E78, false);
                right -= cw + 8;
            }
        }

        String category = currentCategory();
        String navLabel = currentLabel();
        boolean sub = ClientPanelLayouts.isSub(menu.containerId);
        // At least 20 pixels are kept for the title, even if the right-hand items have taken more.
        int avail = Math.max(20, right - x);
        // Breadcrumb: the category, and for sub-screens the panel label. It is left out when it would take
        // half of the remaining width or more.
        StringBuilder crumb = new StringBuilder();
        if (!category.isEmpty()) {
            crumb.append(category).append("  ›  ");
        }
        if (sub && !navLabel.isEmpty()) {
            crumb.append(navLabel).append("  ›  ");
        }
        if (crumb.length() > 0) {
            String c = crumb.toString();
            int cw = font.width(c);
            // For example, with 200 pixels available the breadcrumb is drawn only if it measures
            // under 100.
            if (cw < avail / 2) {
                g.text(font, c, x, cy + 4, 0xFFD4A847, false);
                x += cw;
                avail -= cw;
            }
        }

        // The window title keeps its colours. On a top-level panel whose title has no ':', the navigation
        // label is shown in its place.
        Component shown = title;
        if (!sub && !navLabel.isEmpty()
                && strip(title.getString()).indexOf(':') < 0) {
            shown = Component.literal(navLabel);
        }
        // The title is cut to the remaining width without an ellipsis.
        FormattedText title = font.substrByWidth(shown, avail);
        g.text(font, Language.getInstance().getVisualOrder(title), x, cy + 4, 0xFFECECF0, true);
    }

    /** The navigation label of the panel on screen, or empty. */
    private String currentLabel() {
        String id = ClientPanelLayouts.current(menu.containerId);
        if (id.isEmpty()) {
            return "";
        }
        for (PanelLayout.NavEntry e : ClientPanelLayouts.navigation()) {
            if (e.id().equals(id)) {
                return e.label();
            }
        }
        return "";
    }

    /** The section the panel on screen belongs to, or empty. */
    private String currentCategory() {
        String id = ClientPanelLayouts.current(menu.containerId);
        if (id.isEmpty()) {
            return "";
        }
        for (PanelLayout.NavEntry e : ClientPanelLayouts.navigation()) {
            if (e.id().equals(id)) {
                return e.category();
            }
        }
        return "";
    }

    private void pagerButton(GuiGraphicsExtractor g, int x, int y, String glyph, boolean enabled,
                             int slot, int mx, int my) {
        boolean hover = enabled && inside(mx, my, x, y, 16, 16);
        drawButton(g, x, y, 16, 16, hover, enabled ? 0xFFD4A847 : 0xFF34343B);
        int color = !enabled ? 0xFF6E6E78
                : hover ? 0xFFFFBF00 : 0xFFECECF0;
        g.text(font, glyph, x + 8 - font.width(glyph) / 2, y + 4, color, false);
        if (enabled) {
            hits.add(new Hit(x, y, 16, 16, slot));
            if (hover) hoverSlot = slot;
        }
    }

    private String pageText(int slot) {
        if (slot < 0) {
            return "";
        }
        Entry e = entry(slot);
        for (Component line : e.lines) {
            Matcher m = PAGE.matcher(strip(line.getString()));
            if (m.find()) {
                // The page number is normalised to "a / b", so "3/10" shows as "3 / 10". The first
                // lore line that matches wins, and the item name is tried last.
                return m.group(1) + " / " + m.group(2);
            }
        }
        Matcher m = PAGE.matcher(e.plainName);
        return m.find() ? m.group(1) + " / " + m.group(2) : "";
    }

    /** Entry count for the header, or 0 when the panel has no collection. */
    protected int contentCount() {
        return 0;
    }

    /* ---------------------------------------------------------------------
     *  Navigation rail
     * ------------------------------------------------------------------- */

    protected void renderRail(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (railW <= 0) {
            return;
        }
        List<PanelLayout.NavEntry> nav = ClientPanelLayouts.navigation();
        String current = ClientPanelLayouts.current(menu.containerId);
        boolean compact = railW < 60;

        int top = bodyY + 4;
        int bottom = bodyY + bodyH - 4;
        int viewH = bottom - top;

        // Total height, then clamp the scroll against it.
        int h = 0;
        String last = null;
        for (PanelLayout.NavEntry e : nav) {
            // Headings appear where the category differs from the previous entry's, so one
            // category split across non-adjacent entries gets two headings. For example, two
            // full-width categories of two entries each total 13 + 15 + 15 + 16 + 15 + 15 = 89
            // pixels.
            if (!e.category().equals(last)) {
                h += compact ? 4 : RAIL_HEAD + (last == null ? 0 : 3);
                last = e.category();
            }
            h += compact ? RAIL_ROW + 3 : RAIL_ROW;
        }
        railContentH = h;
        // The scroll is clamped to 0..content height minus view height, and to 0 when everything
        // fits. This also corrects overshoot left by scrollRail.
        railScroll = Math.max(0, Math.min(railScroll, Math.max(0, h - viewH)));

        g.enableScissor(railX, top, railX + railW, bottom);
        int y = top - railScroll;
        last = null;
        for (int i = 0; i < nav.size(); i++) {
            PanelLayout.NavEntry e = nav.get(i);

            if (!e.category().equals(last)) {
                if (compact) {
                    if (last != null) {
                        g.fill(railX + 4, y + 1, railX + railW - 4, y + 2,
                                ArcadiaTheme.withAlpha(0xFFD4A847, 0x50));
                    }
                    y += 4;
                } else {
                    if (last != null) {
                        y += 3;
                    }
                    g.text(font, ellipsize(e.category().toUpperCase(Locale.ROOT), railW - 4), railX + 2, y + 2,
                            0xFFD4A847, false);
                    y += RAIL_HEAD;
                }
                last = e.category();
            }

            int rowH = compact ? RAIL_ROW + 3 : RAIL_ROW;
            boolean active = e.id().equals(current);
            // Hover is limited to the visible band, because rows scrolled outside the scissor are
            // still laid out.
            boolean hover = inside(mouseX, mouseY, railX, y, railW, rowH) && mouseY >= top && mouseY < bottom;

            if (active) {
                g.fill(railX, y, railX + railW, y + rowH, ArcadiaTheme.withAlpha(0xFF4ECCA3, 0x55));
                g.fill(railX, y, railX + 2, y + rowH, 0xFF4ECCA3);
            } else if (hover) {
                g.fill(railX, y, railX + railW, y + rowH, 0x18FFFFFF);
            }

            // Full-size icon alone in compact mode, otherwise a small icon beside the label.
            ItemStack icon = iconOf(e.icon());
            if (compact) {
                g.item(icon, railX + (railW - 16) / 2, y + 1);
            } else {
                g.pose().pushMatrix();
                g.pose().translate(railX + 4, y + 1.5F);
                g.pose().scale(0.75F, 0.75F);
                g.item(icon, 0, 0);
                g.pose().popMatrix();
                g.text(font, ellipsize(e.label(), railW - 22), railX + 19, y + 4,
                        active ? 0xFFECECF0 : hover ? 0xFFFFBF00 : 0xFFA6A6B0,
                        false);
            }

            // The hit rectangle is clipped to the viewport, so a half-scrolled row answers only on
            // its visible part. A row entirely out of view adds no hit.
            int hy = Math.max(y, top);
            int hh = Math.min(y + rowH, bottom) - hy;
            if (hh > 0) {
                // This id must follow the NAV_BASE - index scheme that handleSharedClick decodes.
                hits.add(new Hit(railX, hy, railW, hh, NAV_BASE - i));
            }
            if (hover) {
                hoverNav = e;
            }
            y += rowH;
        }
        g.disableScissor();
    }

    private static ItemStack iconOf(String id) {
        Identifier key = Identifier.tryParse(id);
        // An id that cannot be parsed shows paper.
        return new ItemStack(key == null ? Items.PAPER : BuiltInRegistries.ITEM.getValue(key));
    }

    protected boolean scrollRail(double mouseX, double mouseY, double scrollY) {
        if (railW <= 0 || !inside(mouseX, mouseY, railX, bodyY, railW, bodyH)) {
            return false;
        }
        // One wheel notch moves 30 pixels, two rows, and a positive scrollY moves the content up.
        // Clamping happens on the next renderRail.
        railScroll -= (int) (scrollY * RAIL_ROW * 2.0);
        return true;
    }

    /* ---------------------------------------------------------------------
     *  Action rail
     * ------------------------------------------------------------------- */

    protected List<Integer> actionSlots() {
        PanelLayout l = layout();
        List<Integer> buttons = new ArrayList<>();
        for (int slot = CONTENT_SLOTS; slot < CHEST_SLOTS; slot++) {
            // The back and page slots have their own header controls and are never listed as
            // actions. Barriers are skipped as well.
            if (slot == l.backSlot() || slot == l.prevSlot() || slot == l.nextSlot()) {
                continue;
            }
            Entry e = entry(slot);
            if (e.filler || e.stack.is(Items.BARRIER)) {
                continue;
            }
            buttons.add(slot);
        }
        return buttons;
    }

    /**
     * Draws the action buttons in the right column and places the details pane below them. The summary
     * slot is left out of the buttons when the details pane will have room to show it.
     */
    protected void renderActions(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        PanelLayout l = layout();
        List<Integer> buttons = new ArrayList<>(actionSlots());
        int top = bodyY + 4;
        int bottom = bodyY + bodyH - 4;

        // Estimate the space left below the buttons without the summary slot.
        int summary = l.summarySlot();
        // This must use the same test as detailsShown below: width 470 or more and at least 70
        // pixels free. Otherwise the summary slot could vanish from the buttons without appearing
        // in the details pane. The estimate assumes full-height buttons.
        if (summary >= CONTENT_SLOTS && buttons.contains(summary)) {
            int estimate = top + RAIL_HEAD + (buttons.size() - 1) * (ACTION_H + 2) + 4;
            if (pw >= 470 && bottom - estimate >= 70) {
                buttons.remove(Integer.valueOf(summary));
            }
        }

        if (!buttons.isEmpty()) {
            String label = l.toolbarLabel().isEmpty() ? Component.translatable("arcadiaadminpanel.ui.actions").getString() : l.toolbarLabel();
            sectionTitle(g, rightX, top + 1, rightW, label);

            int y = top + RAIL_HEAD;
            int room = bottom - y;
            // The button height is held between 16 and ACTION_H. For example, 100 pixels of room
            // for six buttons gives 100 / 6 - 2 = 14, which is raised to 16.
            int h = Math.max(16, Math.min(ACTION_H, room / Math.max(1, buttons.size()) - 2));

            for (int slot : buttons) {
                // Buttons that do not fit are neither drawn nor clickable.
                if (y + h > bottom) {
                    break;
                }
                Entry e = entry(slot);
                PanelLayout.Kind kind = l.kind(slot);
                boolean hover = inside(mouseX, mouseY, rightX, y, rightW, h);
                drawActionButton(g, e, kind, rightX, y, rightW, h, hover || justClicked(slot));
                hits.add(new Hit(rightX, y, rightW, h, slot));
                if (hover) hoverSlot = slot;
                y += h + 2;
            }
            detailsTop = y + 4;
        } else {
            detailsTop = top;
        }

        // renderDetails and renderFallbackTooltips read this, so renderActions must run before
        // them each frame.
        detailsShown = pw >= 470 && bottom - detailsTop >= 70;
    }

    private void drawActionButton(GuiGraphicsExtractor g, Entry e, PanelLayout.Kind kind,
                                  int x, int y, int w, int h, boolean hover) {
        int accent = kind == PanelLayout.Kind.DANGER ? 0xFFE05050 : e.accent;
        drawButton(g, x, y, w, h, hover, accent);
        // Left stripe in the accent colour.
        g.fill(x + 1, y + 1, x + 3, y + h - 1, accent);

        g.pose().pushMatrix();
        g.pose().translate(x + 5, y + (h - 12) / 2.0F);
        g.pose().scale(0.75F, 0.75F);
        g.item(e.stack, 0, 0);
        g.pose().popMatrix();

        int textW = w - 22 - trailingWidth(kind);
        g.text(font, ellipsize(e.name, textW), x + 20, y + (h - 8) / 2, 0xFFECECF0, false);

        drawTrailing(g, kind, x + w - 4, y + h / 2);
    }

    /** Details pane: the hovered entry, otherwise the layout's summary slot, otherwise the help text. */
    protected void renderDetails(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (!detailsShown) {
            return;
        }
        PanelLayout l = layout();
        int x = rightX;
        int y = detailsTop;
        int w = rightW;
        int bottom = bodyY + bodyH - 4;

        g.fill(x, y, x + w, bottom, 0x50000000);
        ArcadiaTheme.drawBorder(g, x, y, w, bottom - y, ArcadiaTheme.withAlpha(0xFFB87333, 0x80));

        // A hovered navigation entry leaves hoverSlot negative, so it never fills the details
        // pane.
        int slot = hoverSlot >= 0 && hoverSlot < CHEST_SLOTS ? hoverSlot : -1;
        boolean pinned = false;
        if (slot < 0 && l.summarySlot() >= 0 && !entry(l.summarySlot()).filler) {
            // Nothing hovered: pin the summary slot.
            slot = l.summarySlot();
            pinned = true;
        }

        int ty = y + 6;
        if (slot < 0) {
            sectionTitle(g, x + 4, ty, w - 8, Component.translatable("arcadiaadminpanel.ui.details").getString());
            ty += RAIL_HEAD + 1;
            Component body = l.help().isEmpty()
                    ? Component.translatable("arcadiaadminpanel.ui.details.empty")
                    : Component.literal(l.help());
            for (FormattedCharSequence line : font.split(body, w - 12)) {
                if (ty > bottom - 10) break;
                g.text(font, line, x + 6, ty, 0xFF6E6E78, false);
                ty += 10;
            }
            return;
        }

        Entry e = entry(slot);
        if (pinned) {
            // The top of a pinned card clicks through to its slot.
            hits.add(new Hit(x, y, w, Math.min(bottom - y, 40), slot));
        }

        // The icon doubles in size when the pane is tall enough.
        int icon = bottom - y >= 120 ? 2 : 1;
        int box = 16 * icon + 2;
        g.fill(x + 5, ty - 1, x + 5 + box, ty - 1 + box, 0xFF0A0A0C);
        ArcadiaTheme.drawBorder(g, x + 5, ty - 1, box, box, ArcadiaTheme.withAlpha(e.accent, 0xC0));
        g.pose().pushMatrix();
        g.pose().translate(x + 6, ty);
        g.pose().scale(icon, icon);
        g.item(e.stack, 0, 0);
        g.pose().popMatrix();

        int nameX = x + 10 + box;
        int nameW = w - 14 - box;
        int ny = ty + 1;
        for (FormattedCharSequence line : font.split(e.name, nameW)) {
            // The name wraps only as far as the icon box is tall, and extra lines are dropped.
            if (ny > ty + box - 8) break;
            g.text(font, line, nameX, ny, 0xFFECECF0, true);
            ny += 10;
        }
        ty += box + 4;

        g.fill(x + 6, ty, x + w - 6, ty + 1, ArcadiaTheme.withAlpha(e.accent, 0x90));
        ty += 5;

        g.enableScissor(x + 1, ty, x + w - 1, bottom - 1);
        for (Component line : e.lines) {
            List<FormattedCharSequence> wrapped = font.split(line, w - 12);
            // A line that wraps to nothing leaves a 5-pixel gap.
            if (wrapped.isEmpty()) {
                ty += 5;
                continue;
            }
            for (FormattedCharSequence part : wrapped) {
                if (ty > bottom - 10) break;
                g.text(font, part, x + 6, ty, 0xFFA6A6B0, false);
                ty += 10;
            }
        }

        // Help text follows a pinned card only when at least 30 pixels remain.
        if (pinned && !l.help().isEmpty() && ty < bottom - 30) {
            ty += 6;
            g.fill(x + 6, ty, x + w - 6, ty + 1, ArcadiaTheme.withAlpha(0xFFD4A847, 0x40));
            ty += 5;
            for (FormattedCharSequence line : font.split(Component.literal(l.help()), w - 12)) {
                if (ty > bottom - 10) break;
                g.text(font, line, x + 6, ty, 0xFF6E6E78, false);
                ty += 10;
            }
        }
        g.disableScissor();
    }

    /* ---------------------------------------------------------------------
     *  Tooltips and footer
     * ------------------------------------------------------------------- */

    /**
     * Tooltips for the rail entries in compact mode, and for hovered entries while the details pane is
     * hidden.
     */
    protected void renderFallbackTooltips(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // In the compact rail, labels exist only as tooltips, so this takes priority over item
        // tooltips.
        if (hoverNav != null && railW < 60) {
            g.setTooltipForNextFrame(Component.literal(hoverNav.label()), mouseX, mouseY);
            return;
        }
        if (!detailsShown && hoverSlot >= 0 && hoverSlot < CHEST_SLOTS) {
            Entry e = entry(hoverSlot);
            List<Component> lines = new ArrayList<>();
            lines.add(e.name);
            lines.addAll(e.lines);
            g.setTooltipForNextFrame(font, wrapTooltip(lines), mouseX, mouseY);
        }
    }

    /** Item tooltips without a tooltip image are wrapped at the panel's own width. */
    @Override
    protected void extractTooltip(@NotNull GuiGraphicsExtractor g, int x, int y) {
        // Tooltips are wrapped here only when nothing is carried and the item has no tooltip
        // image. All other cases go to the vanilla path.
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            ItemStack stack = hoveredSlot.getItem();
            if (stack.getTooltipImage().isEmpty()) {
                g.setTooltipForNextFrame(font, wrapTooltip(getTooltipFromContainerItem(stack)), x, y);
                return;
            }
        }
        super.extractTooltip(g, x, y);
    }

    /** Wraps tooltip lines to a width between 160 and 280 pixels; empty lines stay as blank lines. */
    private List<FormattedCharSequence> wrapTooltip(List<Component> lines) {
        // For example, a GUI width of 250 wraps at 210, while a width of 150 still wraps at 160.
        int max = Math.max(160, Math.min(width - 40, 280));
        List<FormattedCharSequence> out = new ArrayList<>();
        for (Component line : lines) {
            if (line.getString().isEmpty()) {
                out.add(FormattedCharSequence.EMPTY);
            } else {
                out.addAll(font.split(line, max));
            }
        }
        return out;
    }

    protected void renderFooter(GuiGraphicsExtractor g, List<String> hints) {
        int y = py + ph - FOOTER_H + 4;
        Entry hovered = hoveredEntry();
        // Priority order: hints of the hovered slot, then the hovered navigation entry, then the
        // given hints.
        if (hovered != null && !hovered.hints.isEmpty()) {
            g.text(font, ellipsize("▶ " + String.join("   ", hovered.hints), pw - 20),
                    px + 10, y, 0xFFFFBF00, false);
            return;
        }
        if (hoverNav != null) {
            g.text(font, ellipsize("▶ " + hoverNav.category() + "  ›  " + hoverNav.label(), pw - 20),
                    px + 10, y, 0xFFFFBF00, false);
            return;
        }
        String text = String.join("   ", hints);
        g.text(font, ellipsize(text, pw - 20), px + 10, y, 0xFF6E6E78, false);
    }

    /** Footer hints derived from what this layout exposes. */
    protected List<String> baseHints(boolean backKey) {
        List<String> hints = new ArrayList<>();
        PanelLayout l = layout();
        if ((l.prevSlot() >= 0 && !entry(l.prevSlot()).filler)
                || (l.nextSlot() >= 0 && !entry(l.nextSlot()).filler)) {
            hints.add(tr("arcadiaadminpanel.ui.hint.page"));
        }
        if (backKey && l.backSlot() >= 0 && !entry(l.backSlot()).filler) {
            hints.add(tr("arcadiaadminpanel.ui.hint.back"));
        }
        hints.add(tr("arcadiaadminpanel.ui.hint.close"));
        return hints;
    }

    /* ---------------------------------------------------------------------
     *  Drawing primitives shared by every panel
     * ------------------------------------------------------------------- */

    protected void drawButton(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hover, int accent) {
        g.fill(x, y, x + w, y + h, hover ? 0xC0302018 : 0xA0181210);
        if (hover) {
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1,
                    ArcadiaTheme.withAlpha(accent, 0x18));
        }
        ArcadiaTheme.drawBorder(g, x, y, w, h, hover ? 0xFFB87333 : ArcadiaTheme.withAlpha(
                ArcadiaTheme.darken(accent, 40), 0xB0));
    }

    /** Width reserved at the button's right edge for {@link #drawTrailing}. */
    protected int trailingWidth(PanelLayout.Kind kind) {
        return switch (kind) {
            case TOGGLE_ON, TOGGLE_OFF -> 22;
            case LINK -> 10;
            default -> 0;
        };
    }

    /** Renders the trailing element implied by {@code kind}; most kinds draw nothing. */
    protected void drawTrailing(GuiGraphicsExtractor g, PanelLayout.Kind kind, int right, int cy) {
        switch (kind) {
            case TOGGLE_ON, TOGGLE_OFF -> {
                boolean on = kind == PanelLayout.Kind.TOGGLE_ON;
                int w = 18, h = 9;
                int x = right - w;
                int y = cy - h / 2;
                g.fill(x, y, x + w, y + h, on ? 0xFF2E7D32 : 0xFF3A3A3A);
                ArcadiaTheme.drawBorder(g, x, y, w, h, on ? 0xFF66BB6A : 0xFF6A6A6A);
                // The knob sits on the right when on and on the left when off.
                int kx = on ? x + w - h : x;
                g.fill(kx + 1, y + 1, kx + h - 1, y + h - 1, on ? 0xFFE8F5E9 : 0xFFBDBDBD);
            }
            case LINK -> g.text(font, "›", right - 6, cy - 4, 0xFFD4A847, false);
            default -> {
            }
        }
    }

    protected void sectionTitle(GuiGraphicsExtractor g, int x, int y, int w, String label) {
        String text = ellipsize(label.toUpperCase(Locale.ROOT), w - 4);
        g.text(font, text, x + 2, y, 0xFFD4A847, false);
        int lineX = x + font.width(text) + 6;
        if (lineX < x + w) {
            g.fill(lineX, y + 4, x + w, y + 5, ArcadiaTheme.withAlpha(0xFFD4A847, 0x50));
        }
    }

    protected String ellipsize(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String dots = "...";
        // When maxWidth is narrower than the dots, the result is just "...", which can be wider
        // than maxWidth.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width(dots))) + dots;
    }

    protected FormattedCharSequence ellipsize(Component text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text.getVisualOrderText();
        }
        FormattedText cut = font.substrByWidth(text, Math.max(0, maxWidth - font.width("...")));
        return Language.getInstance().getVisualOrder(FormattedText.composite(cut, FormattedText.of("...")));
    }

    protected static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    protected static String tr(String key) {
        return Component.translatable(key).getString();
    }

    /** Backspace goes back; the arrow and page keys turn pages. */
    protected boolean handleShortcut(int keyCode, boolean allowBack) {
        return switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> allowBack && clickBack();
            case InputConstants.KEY_LEFT, InputConstants.KEY_PAGEUP -> clickPage(false);
            case InputConstants.KEY_RIGHT, InputConstants.KEY_PAGEDOWN -> clickPage(true);
            default -> false;
        };
    }

    /** Draws no labels. */
    protected void extractLabels(@NotNull GuiGraphicsExtractor g, int mouseX, int mouseY) {
    }

    @Override
    public void removed() {
        // Layouts are kept per container id, so the one for this window is dropped when it closes,
        // in the same way as in the constructor.
        ClientPanelLayouts.clear(menu.containerId);
        super.removed();
    }

    /** The entry under the cursor, or null. */
    @Nullable
    protected Entry hoveredEntry() {
        return hoverSlot >= 0 && hoverSlot < CHEST_SLOTS ? entry(hoverSlot) : null;
    }
}
