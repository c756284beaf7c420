package com.velvinex.adminpanel.client.screen;

import com.velvinex.adminpanel.client.ClientPanelLayouts;
import com.velvinex.adminpanel.gui.PanelLayout;
import com.velvinex.adminpanel.mixin.ContainerScreenSizeAccessor;
import com.velvinex.lib.client.ArcadiaTheme;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Card-based panel screen: a search bar with tool buttons, a scrollable grid
 *  or list of sectioned cards, the details pane and a go-to palette. */
public class CardPanelScreen extends PanelScreen {

    private static final int CARD_H = 28;
    private static final int CARD_MIN_W = 112;
    private static final int GAP = 4;
    private static final int SECTION_H = 16;
    private static final int SEARCH_H = 18;

    /** Page search: filters cards locally; Enter sends it to the server on pages that support it. */
    private EditBox search;
    private String query = "";
    /** Query split by whitespace; the free words AND together. */
    private String[] queryWords = new String[0];
    /** The raw EditBox value; {@link #query} is its trimmed lowercase form. */
    private String typed = "";
    /** Set when the slash key focused the search: its own character, which follows, is not typed. */
    private boolean slashFocused;
    private int scroll;
    private int contentHeight;
    private boolean draggingBar;
    /** Cards that survive the local search this frame. Page counts count these,
     *  not the hosted slot count, while content is filtered locally. */
    private int shownCount;

    /** Grid / list toggle. Grid packs multiple cards per row, list stacks them
     *  full width. Static, so it persists across pages. */
    private static boolean listMode;
    private static final int TOOL = 18;
    private static final int HIT_GOTO = -10;
    private static final int HIT_VIEW = -11;
    /** Tool-rail icon currently under the cursor, {@link #HIT_GOTO} /
     *  {@link #HIT_VIEW} / 0 for none. Drives the hover tooltip. */
    private int toolHover;

    /** Go-to palette: the navigation rail, filtered as you type, local to the client. */
    private boolean palette;
    private EditBox paletteBox;
    private String paletteQuery = "";
    private int paletteSel;
    /** The palette's visible rows, refreshed every frame from the rail. */
    private List<PanelLayout.NavEntry> paletteRows = List.of();
    private final List<Hit> paletteHits = new ArrayList<>();

    public CardPanelScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** The card chrome covers the whole canvas; there is no separate page card. */
    @Override
    protected void computeGeometry() {
        super.computeGeometry();
        // The container's position and size are set to the whole canvas rather than a chest-sized
        // box.
        this.leftPos = this.px;
        this.topPos = this.py;
        ContainerScreenSizeAccessor access = (ContainerScreenSizeAccessor) this;
        access.arcadia$setImageWidth(this.pw);
        access.arcadia$setImageHeight(this.ph);
    }

    @Override
    protected void init() {
        super.init();
        this.search = new EditBox(this.font, this.centerX + 8, this.bodyY + 4 + (SEARCH_H - 8) / 2,
                searchWidth() - 16, 10,
                Component.translatable("arcadiaadminpanel.search.placeholder"));
        this.search.setBordered(false);
        this.search.setMaxLength(48);
        this.search.setTextColor(0xFFECECF0);
        // init runs again on resize and builds a new EditBox. Seeding it from typed keeps what was
        // entered.
        this.search.setValue(this.typed);
        this.search.setResponder(value -> {
            this.typed = value;
            this.query = value.trim().toLowerCase(java.util.Locale.ROOT);
            // An empty query splits to one empty word, which is why matchesLocally skips empty
            // words.
            this.queryWords = query.split("\\s+");
            // Every edit jumps back to the top, since the filtered list can shrink below the
            // current scroll.
            this.scroll = 0;
        });
        // No focus grab: the panel opens with the mouse over the page, not in
        // the EditBox. "/" and Ctrl+F focus it.
        this.addRenderableWidget(this.search);
    }

    /** Where the card viewport starts, below the search band. */
    private int viewTop() {
        // The view starts below the 4 px top margin, the 18 px search band and a 6 px gap.
        return this.bodyY + SEARCH_H + 10;
    }

    /** Free words filter locally (AND across words). "@" and "#"
     *  tokens are server-search syntax: they never match locally, so they leave
     *  the page untouched until Enter sends the search. */
    private boolean matchesLocally(Entry e) {
        if (this.query.isEmpty()) return true;
        for (String word : this.queryWords) {
            if (word.isEmpty() || word.startsWith("@") || word.startsWith("#")) continue;
            if (!e.search.contains(word)) return false;
        }
        return true;
    }

    private int searchWidth() {
        // This leaves 22 px (an 18 px button and a 4 px gap) per tool: one for the view toggle,
        // two with navigation. Example: centerW 300 with navigation gives 256.
        return this.centerW - 22 * (hasNavigation() ? 2 : 1);
    }

    private int viewBottom() {
        return this.bodyY + this.bodyH - 4;
    }

    private void extractBg(@NotNull GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        PanelLayout layout = this.layout();
        // The has(FLAG_SERVER_SEARCH) check here must match the one that gates Enter in keyPressed. Otherwise the
        // hint would promise a server search that never gets sent.
        Component hint = !layout.searchHint().isEmpty()
                ? Component.literal(layout.searchHint())
                : Component.translatable(layout.has(PanelLayout.FLAG_SERVER_SEARCH)
                ? "arcadiaadminpanel.ui.search.server" : "arcadiaadminpanel.ui.search.page");
        hint = hint.copy().withStyle(st -> st.withColor(0xFF6E6E78));
        this.search.setHint(hint);

        renderChrome(g, mouseX, mouseY);
        renderRail(g, mouseX, mouseY);
        renderContent(g, layout, mouseX, mouseY);
        renderHeader(g, mouseX, mouseY);
        renderSearchFrame(g);
        // The search is re-placed every frame with the same formula as init, because the panel
        // geometry can change without a new init. 4 + (18 - 8) / 2 centres the 8 px text line in
        // the band.
        this.search.setX(this.centerX + 8);
        this.search.setY(this.bodyY + 4 + (SEARCH_H - 8) / 2);
        this.search.setWidth(searchWidth() - 16);
        this.search.extractRenderState(g, mouseX, mouseY, partialTick);
        renderTools(g, mouseX, mouseY);
        renderActions(g, mouseX, mouseY);
        renderDetails(g, mouseX, mouseY);
        renderFooter(g, hints(layout));

        // Returning here keeps page and tool tooltips from drawing over the palette.
        if (this.palette) {
            renderPalette(g, mouseX, mouseY, partialTick);
            return;
        }
        // Hover tooltips for the tool-rail icons, so each action describes itself.
        if (this.toolHover != 0) {
            // The tool tip names the mode a click switches to: in list mode it offers grid, and
            // the other way round.
            Component tip = Component.translatable(this.toolHover == HIT_GOTO
                    ? "arcadiaadminpanel.ui.goto.tip"
                    : (listMode ? "arcadiaadminpanel.ui.view.grid" : "arcadiaadminpanel.ui.view.list"));
            g.setTooltipForNextFrame(tip, mouseX, mouseY);
        } else {
            renderFallbackTooltips(g, mouseX, mouseY);
        }
    }

    /** Grid/list toggle in the tool rail's right edge; on pages with navigation a
     *  go-to palette button sits to its left. {@code /} and {@code Ctrl+F}
     *  (wired in {@link #keyPressed}) focus the search. */
    private void renderTools(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // toolHover is cleared every frame, so a stale hover never keeps a tooltip alive.
        this.toolHover = 0;
        int y = this.bodyY + 4;

        // Grid/list toggle, rightmost.
        int x = this.centerX + this.centerW - TOOL;
        boolean hv = inside(mouseX, mouseY, x, y, TOOL, TOOL);
        drawButton(g, x, y, TOOL, TOOL, hv, 0xFFD4A847);
        g.item(new ItemStack(listMode ? Items.ITEM_FRAME : Items.PAPER), x + 1, y + 1);
        hits.add(new Hit(x, y, TOOL, TOOL, HIT_VIEW));
        if (hv) toolHover = HIT_VIEW;

        if (hasNavigation()) {
            x -= TOOL + 4;
            boolean hg = inside(mouseX, mouseY, x, y, TOOL, TOOL);
            drawButton(g, x, y, TOOL, TOOL, hg, 0xFF4ECCA3);
            g.item(new ItemStack(Items.COMPASS), x + 1, y + 1);
            hits.add(new Hit(x, y, TOOL, TOOL, HIT_GOTO));
            if (hg) toolHover = HIT_GOTO;
        }
    }

    /** Opens the go-to palette, focused and empty. */
    private void openPalette() {
        if (!hasNavigation()) {
            return;
        }
        this.palette = true;
        this.paletteQuery = "";
        this.paletteSel = 0;
        int w = paletteWidth();
        // The palette box is never added as a widget. It is drawn in renderPalette and fed keys
        // and chars by hand, at the same x + 10, top + 24 spot.
        this.paletteBox = new EditBox(this.font, (this.width - w) / 2 + 10, paletteTop() + 24,
                w - 20, 10, Component.translatable("arcadiaadminpanel.ui.goto"));
        this.paletteBox.setBordered(false);
        this.paletteBox.setMaxLength(32);
        this.paletteBox.setTextColor(0xFFECECF0);
        this.paletteBox.setHint(Component.translatable("arcadiaadminpanel.ui.goto.hint")
                .withStyle(st -> st.withColor(0xFF6E6E78)));
        this.paletteBox.setResponder(v -> {
            this.paletteQuery = v.trim().toLowerCase(java.util.Locale.ROOT);
            this.paletteSel = 0;
        });
        this.paletteBox.setFocused(true);
        // The screen's focus is cleared so the page search can't take keys while the palette is
        // open.
        this.setFocused(null);
    }

    private int paletteWidth() {
        // Example: a 200 px wide screen gives a 160 px palette. The cap is 260.
        return Math.min(260, this.width - 40);
    }

    private int paletteTop() {
        // The palette top sits at least 10 px from the screen top.
        return Math.max(10, this.py + 30);
    }

    /** Navigation rail entries matching the palette query, in rail order: the
        client has the rail from {@link ClientPanelLayouts}, so filtering is
        instant and local. */
    private List<PanelLayout.NavEntry> paletteFiltered() {
        List<PanelLayout.NavEntry> out = new ArrayList<>();
        for (PanelLayout.NavEntry e : ClientPanelLayouts.navigation()) {
            if (!this.paletteQuery.isEmpty()
                    && !e.label().toLowerCase(java.util.Locale.ROOT).contains(this.paletteQuery)
                    && !e.id().contains(this.paletteQuery)) {
                continue;
            }
            out.add(e);
        }
        return out;
    }

    private void renderPalette(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        this.paletteRows = paletteFiltered();
        // A narrowing query can leave the selection past the end, so it is pulled back to the last
        // row (0 when the list is empty).
        if (this.paletteSel >= this.paletteRows.size()) {
            this.paletteSel = Math.max(0, this.paletteRows.size() - 1);
        }
        this.paletteHits.clear();

        g.pose().pushMatrix();
        g.pose().translate(0.0f, 0.0f);

        // A full-screen dim under the palette: it is a focused mode (type to
        // jump), not a tooltip, so the page behind should step back for it.
        g.fill(0, 0, this.width, this.height, 0x90000000);

        int w = paletteWidth();
        int x = (this.width - w) / 2;
        int y = paletteTop();
        int rowH = 18;
        // At least three rows, however short the screen. Example: height 300 and top 40 give (300
        // - 40 - 60) / 18 = 11.
        int maxRows = Math.max(3, (this.height - y - 60) / rowH);
        int shown = Math.min(maxRows, this.paletteRows.size());
        // The panel has 44 px of title and box, at least one row (room for the no-match line), and
        // 6 px of foot.
        int h = 44 + Math.max(1, shown) * rowH + 6;

        // Solid panel with a thin accent border.
        ArcadiaTheme.drawPanel(g, x, y, w, h, true, 0xFF4ECCA3);
        g.text(this.font, Component.translatable("arcadiaadminpanel.ui.goto"),
                x + 10, y + 7, 0xFFD4A847, false);
        String keys = tr("arcadiaadminpanel.ui.goto.keys");
        g.text(this.font, keys, x + w - 10 - this.font.width(keys), y + 7, 0xFF6E6E78, false);

        // Search box.
        g.fill(x + 6, y + 19, x + w - 6, y + 37, 0xC0100C0A);
        ArcadiaTheme.drawBorder(g, x + 6, y + 19, w - 12, 18, 0xFF4ECCA3);
        this.paletteBox.setX(x + 10);
        this.paletteBox.setY(y + 24);
        this.paletteBox.extractRenderState(g, mouseX, mouseY, partialTick);

        int ry = y + 42;
        if (this.paletteRows.isEmpty()) {
            g.text(this.font, tr("arcadiaadminpanel.ui.no_match"), x + 12, ry + 5, 0xFF6E6E78, false);
        }
        // This keeps paletteSel inside the visible window. Example: maxRows 5, ten rows, sel 7
        // gives first = min(3, 5) = 3, so rows 3..7 show and the selection is on the last one.
        int first = Math.max(0, Math.min(this.paletteSel - maxRows + 1, this.paletteRows.size() - shown));
        for (int i = first; i < first + shown; i++) {
            PanelLayout.NavEntry e = this.paletteRows.get(i);
            boolean hover = inside(mouseX, mouseY, x + 6, ry, w - 12, rowH);
            // Hover writes the selection every frame, so a still mouse over a row overrides
            // arrow-key moves until it leaves the row.
            if (hover) this.paletteSel = i;
            boolean sel = i == this.paletteSel;
            if (sel) {
                g.fill(x + 6, ry, x + w - 6, ry + rowH, ArcadiaTheme.withAlpha(0xFF4ECCA3, 80));
                g.fill(x + 6, ry, x + 8, ry + rowH, 0xFF4ECCA3);
            }
            // An icon id that fails to parse falls back to paper.
            net.minecraft.world.item.Item item = BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.tryParse(e.icon()) == null
                    ? net.minecraft.resources.Identifier.withDefaultNamespace("paper")
                    : net.minecraft.resources.Identifier.tryParse(e.icon()));
            g.item(new ItemStack(item), x + 12, ry + 1);
            g.text(this.font, ellipsize(e.label(), w - 50), x + 34, ry + 5, sel ? 0xFFECECF0 : 0xFFA6A6B0, false);
            this.paletteHits.add(new Hit(x + 6, ry, w - 12, rowH, i));
            ry += rowH;
        }
        g.pose().popMatrix();
    }

    /** Favours the highlighted palette entry. */
    private void paletteFavourite() {
        // This range check covers an empty palette, where Down leaves paletteSel at -1.
        if (this.paletteSel < 0 || this.paletteSel >= this.paletteRows.size()) {
            return;
        }
        this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
            .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
        // Favouriting leaves the palette open. Right-click and Ctrl+Enter reach this method.
        ClientPanelLayouts.sendFavourite(this.paletteRows.get(this.paletteSel).id());
    }

    /** Jumps to the highlighted palette entry. */
    private void paletteGo() {
        if (this.paletteSel < 0 || this.paletteSel >= this.paletteRows.size()) {
            return;
        }
        String id = this.paletteRows.get(this.paletteSel).id();
        // The palette closes before the navigate request goes out.
        this.palette = false;
        this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
            .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
        ClientPanelLayouts.sendNavigate(id);
    }

    private void renderSearchFrame(GuiGraphicsExtractor g) {
        int y = this.bodyY + 4;
        int w = searchWidth();
        boolean focused = this.search.isFocused();
        // A translucent seat for the search; the border switches to the accent
        // when focused and stays dim otherwise.
        g.fill(this.centerX, y, this.centerX + w, y + SEARCH_H, 0xA0100C0A);
        ArcadiaTheme.drawBorder(g, this.centerX, y, w, SEARCH_H,
                focused ? 0xFF4ECCA3 : ArcadiaTheme.withAlpha(0xFFB87333, 0x90));
    }

    /** One row of the sectioned, filtered content area: a card, a section
     *  label, or a declared header card.
     *
     *  Section labels in the layout become headings above their slot,
     *  in slot order.
     */
    private record Item(int slot, @Nullable String label, boolean header) {}

    private List<Item> flow(PanelLayout layout) {
        List<Item> out = new ArrayList<>();
        // The summary slot is left out only while the details pane shows it, so it never appears
        // twice.
        int summary = this.detailsShown ? layout.summarySlot() : -1;
        // Slots 0-44 only, the same bound getSlotUnderMouse uses.
        for (int slot = 0; slot < CONTENT_SLOTS; slot++) {
            // Labels are matched per slot, so they come out in slot order. A label is added before
            // the skip below, so a label on a back, prev, next or summary slot still shows.
            for (PanelLayout.Section s : layout.sections()) {
                if (s.slot() == slot && !s.label().isEmpty()) {
                    out.add(new Item(-1, s.label(), true));
                }
            }
            if (slot == summary || slot == layout.backSlot()
                    || slot == layout.prevSlot() || slot == layout.nextSlot()) continue;
            Entry e = entry(slot);
            if (e.filler) continue;
            // Header cards bypass the local search. The prune pass then drops any header that the
            // search left with no cards under it.
            if (layout.isHeader(slot)) {
                // A declared header card becomes a section row.
                out.add(new Item(slot, null, true));
            } else if (matchesLocally(e)) {
                out.add(new Item(slot, null, false));
            }
        }
        // Drop headers with no card directly under them: another header or
        // the end of the list follows, so they group nothing.
        List<Item> pruned = new ArrayList<>(out.size());
        for (int i = 0; i < out.size(); i++) {
            Item it = out.get(i);
            // A header survives only if a card follows it. A label directly above a header card is
            // dropped, and the header card stays.
            if (!it.header() || (i + 1 < out.size() && !out.get(i + 1).header())) {
                pruned.add(it);
            }
        }
        return pruned;
    }

    private void renderContent(GuiGraphicsExtractor g, PanelLayout layout, int mouseX, int mouseY) {
        int top = viewTop();
        int bottom = viewBottom();
        int viewH = bottom - top;
        // Leave 6 px at the right edge for the scrollbar.
        int areaW = this.centerW - 6;

        // Only grid mode wraps; list mode is always one card per row.
        int cols = listMode ? 1 : Math.max(1, (areaW + GAP) / (CARD_MIN_W + GAP));
        int cardW = (areaW - GAP * (cols - 1)) / cols;

        // Layout pass to total the content height (clamps the scroll).
        List<Item> flow = flow(layout);
        int height = 0;
        int col = 0;
        int cards = 0;
        for (Item it : flow) {
            if (it.header()) {
                if (col > 0) {
                    height += CARD_H + GAP;
                    col = 0;
                }
                // The gap before a section row is skipped while nothing is above it. The draw pass
                // below does the same through its first flag, and the two passes must add the same
                // heights or the scrollbar and clamp drift.
                height += SECTION_H + (height > 0 ? GAP : 0);
            } else {
                cards++;
                if (++col == cols) {
                    height += CARD_H + GAP;
                    col = 0;
                }
            }
        }
        if (col > 0) {
            height += CARD_H + GAP;
        }
        this.contentHeight = height;
        // Page counts read shownCount through contentCount, so they follow the local filter.
        this.shownCount = cards;
        // This is the only place scroll is clamped. Wheel, arrow keys, End and bar drags may push
        // it past either end, and it is pulled back here on the next frame. Example: contentHeight
        // 500 and viewH 200 clamp scroll to 0..300.
        this.scroll = Math.max(0, Math.min(this.scroll, Math.max(0, this.contentHeight - viewH)));

        if (cards == 0) {
            String msg = tr(this.query.isEmpty() ? "arcadiaadminpanel.ui.empty" : "arcadiaadminpanel.ui.no_match");
            g.centeredText(this.font, msg, this.centerX + this.centerW / 2, top + viewH / 2 - 4, 0xFF6E6E78);
        }

        g.enableScissor(this.centerX, top, this.centerX + this.centerW, bottom);
        int y = top - this.scroll;
        col = 0;
        boolean first = true;
        for (Item it : flow) {
            if (it.header()) {
                if (col > 0) {
                    y += CARD_H + GAP;
                    col = 0;
                }
                if (!first) y += GAP;
                if (y + SECTION_H > top && y < bottom) {
                    drawSectionRow(g, it, this.centerX, y, areaW);
                }
                y += SECTION_H;
                first = false;
                continue;
            }
            int x = this.centerX + col * (cardW + GAP);
            // Cards outside the viewport are not drawn, but they still advance the column and row
            // below.
            if (y + CARD_H > top && y < bottom) {
                boolean hover = inside(mouseX, mouseY, x, y, cardW, CARD_H)
                        && mouseY >= top && mouseY < bottom;
                drawCard(g, entry(it.slot()), layout.kind(it.slot()), x, y, cardW, hover, justClicked(it.slot()));
                // The hit box is clipped to the viewport, so a card scrolled half under the search
                // band can't be clicked through it.
                int hy = Math.max(y, top);
                int hh = Math.min(y + CARD_H, bottom) - hy;
                if (hh > 0) this.hits.add(new Hit(x, hy, cardW, hh, it.slot()));
                if (hover) this.hoverSlot = it.slot();
            }
            if (++col == cols) {
                y += CARD_H + GAP;
                col = 0;
            }
            first = false;
        }
        g.disableScissor();

        // Scrollbar, on the column's right edge.
        if (this.contentHeight > viewH) {
            int barX = this.centerX + this.centerW - 3;
            g.fill(barX, top, barX + 3, bottom, 0x60000000);
            // The thumb is proportional to the visible share, with a floor of 16 px. Example:
            // viewH 200 over contentHeight 800 gives 50.
            int thumbH = Math.max(16, viewH * viewH / this.contentHeight);
            // This only runs when contentHeight > viewH, so the divisor is at least 1 here. scroll
            // 0 puts the thumb at the top, and scroll = contentHeight - viewH puts it at the
            // bottom.
            int thumbY = top + (viewH - thumbH) * this.scroll / Math.max(1, this.contentHeight - viewH);
            g.fill(barX, thumbY, barX + 3, thumbY + thumbH, this.draggingBar ? 0xFFFFBF00 : 0xFFB87333);
        }
    }

    /** One heading row: the section label, or for a declared header card a
     *  small icon, name and first detail line above a divider line. */
    private void drawSectionRow(GuiGraphicsExtractor g, Item it, int x, int y, int w) {
        if (it.label() != null) {
            sectionTitle(g, x, y + (SECTION_H - 8) / 2, w, it.label());
            return;
        }
        // A header card: flat, small — icon, name, then detail one step
        // dimmer; one line of budget.
        Entry e = entry(it.slot());
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(0.75f, 0.75f);
        g.item(e.stack, 0, 0);
        g.pose().popMatrix();
        int textX = x + 16;
        int ty = y + (SECTION_H - 8) / 2;
        g.text(this.font, ellipsize(e.name, w / 2), textX, ty, 0xFFD4A847, false);
        // Using min(width, w / 2) matches the ellipsized name, so the detail starts right after
        // the name as drawn.
        int afterName = textX + Math.min(this.font.width(e.name), w / 2) + 6;
        // The detail line is drawn only if at least 20 px are left.
        if (!e.lines.isEmpty() && afterName < x + w - 20) {
            g.text(this.font, ellipsize(e.lines.get(0), x + w - afterName), afterName, ty, 0xFF6E6E78, false);
        }
        // The section's rule sits at the row's foot, under the text.
        g.fill(x, y + SECTION_H - 2, x + w, y + SECTION_H - 1, ArcadiaTheme.withAlpha(0xFFD4A847, 0x50));
    }

    /** One card: icon, name, one truncated detail line, a kind-colored accent bar. {@code info}
     *  cards read muted (informational, not an action); {@code pressed} briefly flashes bright.
     *
     *  <p>The detail line is the entry's {@code summary} component, falling back to the first
     *  lore line, truncated to the card's text column so it never draws past the edge. */
    private void drawCard(GuiGraphicsExtractor g, Entry e, PanelLayout.Kind kind, int x, int y, int w, boolean hover, boolean pressed) {
        boolean info = kind == PanelLayout.Kind.INFO;
        boolean danger = kind == PanelLayout.Kind.DANGER;
        // Info cards never light on hover, only on press.
        boolean lit = (hover && !info) || pressed;
        // Destructive cards read in warm red, not the interactive accent, so a
        // destructive action sits apart from a browse tile.
        int accent = danger ? 0xFFE05050 : e.accent;

        // Card surface: faintest for info cards, brighter while lit.
        g.fill(x, y, x + w, y + CARD_H, info ? 0x70100C0A : (lit ? 0xD0302018 : 0xA0140F0C));
        if (lit) {
            g.fill(x + 1, y + 1, x + w - 1, y + CARD_H - 1,
                    ArcadiaTheme.withAlpha(accent, danger ? 40 : 24));
        }
        // A hairline border that firms up on focus: info cards sit quieter, and
        // hover/press brightens the edge.
        int border = lit
                ? (danger ? 0xFFE05050 : 0xFFB87333)
                : (danger ? 0xC0803030 : ArcadiaTheme.withAlpha(0xFF34343B, info ? 0x70 : 0xC0));
        ArcadiaTheme.drawBorder(g, x, y, w, CARD_H, border);
        g.fill(x + 1, y + 1, x + 3, y + CARD_H - 1, info ? ArcadiaTheme.withAlpha(accent, 0x80) : accent);

        // Icon, right of the kind-color band (x+1..x+3).
        g.fill(x + 5, y + 5, x + 23, y + 23, 0xFF0A0A0C);
        g.item(e.stack, x + 6, y + 6);
        g.itemDecorations(this.font, e.stack, x + 6, y + 6);

        int textX = x + 27;
        // The 31 px is the 27 px text offset plus 4 px of right margin, before the trailing mark's
        // width.
        int textW = w - 31 - trailingWidth(kind);
        Component sub = e.summary != null ? e.summary : firstLine(e);
        // With no second line the name drops to y + 10, centred on the 28 px card.
        g.text(this.font, ellipsize(e.name, textW), textX, sub == null ? y + 10 : y + 5, 0xFFECECF0, false);
        if (sub != null) {
            g.text(this.font, ellipsize(sub, textW), textX, y + 16, 0xFF6E6E78, false);
        }
        drawTrailing(g, kind, x + w - 5, y + CARD_H / 2);
    }

    /** The card's second line when there is no {@code summary}: the first
     *  lore line that says something after colour codes strip out. Truncated
     *  at draw, so long lore never overflows the card. */
    @Nullable
    private static Component firstLine(Entry e) {
        for (Component line : e.lines) {
            if (!strip(line.getString()).isBlank()) return line;
        }
        return null;
    }

    private List<String> hints(PanelLayout layout) {
        List<String> hints = new ArrayList<>();
        hints.add(tr("arcadiaadminpanel.ui.hint.click"));
        hints.add(tr("arcadiaadminpanel.ui.hint.search"));
        if (hasNavigation()) {
            hints.add(tr("arcadiaadminpanel.ui.hint.goto"));
        }
        hints.addAll(baseHints(true));
        return hints;
    }

    @Override
    protected int contentCount() {
        return this.shownCount;
    }

    /** The slot behind the card under the cursor, not the chest grid position. */
    @Nullable
    public net.minecraft.world.inventory.Slot getSlotUnderMouse() {
        // A hoverSlot that is negative or 45 and up means no card, so the slot is null.
        return this.hoverSlot >= 0 && this.hoverSlot < CONTENT_SLOTS ? this.menu.getSlot(this.hoverSlot) : null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // The palette is modal: a click jumps to its row, anywhere outside it
        // cancels, and nothing reaches the page behind.
        if (this.palette) {
            for (Hit h : this.paletteHits) {
                if (h.contains(mouseX, mouseY)) {
                    this.paletteSel = h.slot();
                    if (button == 1) {
                        paletteFavourite();
                    } else {
                        paletteGo();
                    }
                    return true;
                }
            }
            int w = paletteWidth();
            int x = (this.width - w) / 2;
            // The inside area runs from the palette's top to the screen's bottom across its width.
            // Only clicks beside or above that column close the palette.
            if (!inside(mouseX, mouseY, x, paletteTop(), w, this.height)) {
                this.palette = false;
            }
            // Every click is consumed while the palette is open.
            return true;
        }
        int tool = hitAt(mouseX, mouseY);
        // Shared hits are handled first. The negative tool ids are checked only after that.
        if (handleSharedClick(tool)) {
            return true;
        }
        if (tool == HIT_GOTO) {
            openPalette();
            return true;
        }
        if (tool == HIT_VIEW) {
            // The mode is static, so this changes every page. Scroll resets because row heights
            // and counts change.
            listMode = !listMode;
            this.scroll = 0;
            this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
            return true;
        }

        if (this.search.mouseClicked(event, doubleClick)) {
            this.setFocused(this.search);
            return true;
        }
        // A click anywhere else drops search focus, so later keys go back to the page.
        if (this.search.isFocused()) {
            this.setFocused(null);
        }

        // Scrollbar drag.
        if (button == 0 && this.contentHeight > viewBottom() - viewTop()
                && inside(mouseX, mouseY, this.centerX + this.centerW - 5, viewTop(), 6, viewBottom() - viewTop())) {
            this.draggingBar = true;
            dragScroll(mouseY);
            return true;
        }
        // Info cards never click; everything else goes to the server.
        if (tool >= 0 && layout().kind(tool) != PanelLayout.Kind.INFO) {
            click(tool, button, event.hasShiftDown());
        }
        // This returns true without calling super, so the chest menu's own slot clicks never run.
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends a bar drag, wherever the cursor is.
        this.draggingBar = false;
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        double mouseY = event.y();
        if (this.draggingBar) {
            dragScroll(mouseY);
            return true;
        }
        return false;
    }

    private void dragScroll(double mouseY) {
        int viewH = viewBottom() - viewTop();
        double ratio = (mouseY - viewTop()) / (double) Math.max(1, viewH);
        // The ratio can fall outside 0..1 when the mouse leaves the track. The render clamp fixes
        // the result.
        this.scroll = (int) (ratio * Math.max(0, this.contentHeight - viewH));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.palette) {
            // Wheel up moves the selection up. The clamp keeps it at 0 even when the list is
            // empty.
            this.paletteSel = Math.max(0, Math.min(this.paletteRows.size() - 1,
                    this.paletteSel - (int) Math.signum(scrollY)));
            return true;
        }
        if (inside(mouseX, mouseY, this.centerX, viewTop(), this.centerW, viewBottom() - viewTop())) {
            // One wheel notch moves one card row (28 + 4 = 32 px). This is not clamped here.
            this.scroll -= (int) (scrollY * (CARD_H + GAP));
            return true;
        }
        // Outside the card area the rail handles the wheel.
        return scrollRail(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        if (this.palette) {
            switch (keyCode) {
                case InputConstants.KEY_ESCAPE -> this.palette = false;
                case InputConstants.KEY_RETURN, InputConstants.KEY_NUMPADENTER -> {
                    if (event.hasControlDown()) {
                        paletteFavourite();
                    } else {
                        paletteGo();
                    }
                }
                // Down and Tab move down. On an empty list this leaves -1, which the palette
                // actions ignore.
                case InputConstants.KEY_DOWN, InputConstants.KEY_TAB -> this.paletteSel = Math.min(this.paletteRows.size() - 1, this.paletteSel + 1);
                // Up.
                case InputConstants.KEY_UP -> this.paletteSel = Math.max(0, this.paletteSel - 1);
                // The palette takes every key, so nothing reaches the page while it is open.
                default -> this.paletteBox.keyPressed(event);
            }
            return true;
        }
        // Ctrl+K: the go-to palette, for pages that have navigation.
        if (keyCode == InputConstants.KEY_K && event.hasControlDown()) {
            openPalette();
            return true;
        }
        if (this.search.isFocused()) {
            if (keyCode == InputConstants.KEY_ESCAPE || keyCode == InputConstants.KEY_TAB) {
                this.setFocused(null);
                return true;
            }
            if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
                // Server-side search, only on pages that support it.
                if (this.layout().has(PanelLayout.FLAG_SERVER_SEARCH)) {
                    // This sends the trimmed raw text with its case kept, not the lowercased local
                    // query.
                    ClientPanelLayouts.sendSearch(this.menu.containerId, this.typed.trim());
                }
                this.setFocused(null);
                return true;
            }
            this.search.keyPressed(event);
            return true;
        }
        // Only reached when search is unfocused, so typing the inventory key's letter never closes
        // the panel.
        if (keyCode == InputConstants.KEY_ESCAPE || this.minecraft.options.keyInventory.matches(event)) {
            this.onClose();
            return true;
        }
        if ((keyCode == InputConstants.KEY_F && event.hasControlDown()) || keyCode == InputConstants.KEY_SLASH) {
            this.setFocused(this.search);
            this.slashFocused = keyCode == InputConstants.KEY_SLASH;
            return true;
        }
        if (handleShortcut(keyCode, true)) {
            return true;
        }
        switch (keyCode) {
            case InputConstants.KEY_DOWN -> {
                this.scroll += CARD_H + GAP;
                return true;
            }
            case InputConstants.KEY_UP -> {
                this.scroll -= CARD_H + GAP;
                return true;
            }
            case InputConstants.KEY_HOME -> {
                this.scroll = 0;
                return true;
            }
            case InputConstants.KEY_END -> {
                // Half of the int range, so a following scroll step cannot overflow.
                this.scroll = Integer.MAX_VALUE / 2;
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (this.palette) {
            return this.paletteBox.charTyped(event);
        }
        if (this.slashFocused) {
            this.slashFocused = false;
            if (event.codepoint() == '/') return true;
        }
        // Chars reach the search only while it has focus.
        return this.search.isFocused() && this.search.charTyped(event);
    }
}
