/*
 * Composes an announcement and sends it on the channels the admin switches on: chat, on-screen
 * title, action bar, a timed boss bar, plus an optional bell sound. Each admin's draft lives in
 * the static `DRAFTS` map keyed by UUID, so it survives closing the menu for a chat prompt and
 * reopening it. Clicks edit or toggle the draft, then re-render and resync the layout. Preview
 * sends only to the admin, while Send sends to every online player, records the notice in the
 * shared `RECENT` deque and writes an audit entry. Clicking a recent entry copies it back into the
 * draft and opens a fresh menu.
 */
package com.velvinex.adminpanel.gui;

import com.velvinex.adminpanel.event.ChatListener;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.item.ItemBuilder;
import com.velvinex.lib.scheduler.SchedulerService;
import com.velvinex.lib.text.MessageHelper;
import com.velvinex.lib.util.SoundHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * "Announce" — build a notice (plain &colour codes) and deliver
 * it on exactly the channels the admin picks. Subtitle,
 * boss bar and sound are optional; a recents strip
 * allows re-sending earlier notices.
 */
public class AnnounceMenu extends PagedMenu {

    /**
     * Cap on `RECENT`; `remember` drops the oldest entry once it grows past this size.
     */
    private static final int MAX_RECENT = 10;
    private static final int BOSSBAR_SECONDS = 10;

    private static final class Draft {
        String text = "";
        String subtitle = "";
        boolean chat = true;
        boolean title = true;
        boolean actionbar = false;
        boolean bossbar = false;
        boolean sound = true;

        /**
         * Copies are stored in both `RECENT` and `DRAFTS`, so editing a loaded draft never changes
         * the stored recent entry.
         */
        Draft copy() {
            Draft d = new Draft();
            d.text = text; d.subtitle = subtitle;
            d.chat = chat; d.title = title; d.actionbar = actionbar;
            d.bossbar = bossbar; d.sound = sound;
            return d;
        }
    }

    /** Last sent notices, newest first; shared by all admins. */
    private static final Deque<Draft> RECENT = new ArrayDeque<>();

    private final Draft draft;
    /**
     * Snapshot of `RECENT` taken under its lock when the menu is built; later sends by other
     * admins appear only when the menu is reopened.
     */
    private final List<Draft> recent;

    public static void open(ServerPlayer admin) {
        admin.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new AnnounceMenu(id, inv, (ServerPlayer) p),
                PanelTitles.of(LanguageHelper.getText("announce.title", admin))));
    }

    public AnnounceMenu(int id, Inventory playerInv, ServerPlayer admin) {
        super(id, playerInv, admin);
        // The draft object is shared with `DRAFTS`, so toggles write straight into the stored
        // draft and persist across reopenings.
        this.draft = DRAFTS.computeIfAbsent(admin.getUUID(), k -> new Draft());
        synchronized (RECENT) { this.recent = new ArrayList<>(RECENT); }
        rebuild();
    }

    private static final Map<UUID, Draft> DRAFTS
            = new ConcurrentHashMap<>();

    // Index map: 0 text, 1 subtitle, 2 chat, 3 title, 4 actionbar,
    // 5 bossbar, 6 sound, 7 preview-to-me, 8 send — then the
    // recents.
    private static final int I_TEXT = 0, I_SUBTITLE = 1, I_CHAT = 2, I_TITLE = 3,
            I_ACTIONBAR = 4, I_BOSSBAR = 5, I_SOUND = 6,
            I_PREVIEW = 7, I_SEND = 8, FIXED = 9;

    /**
     * The nine fixed controls come first, then one entry per recent notice, so recent entry i sits
     * at index FIXED + i.
     */
    @Override protected int contentSize() { return FIXED + recent.size(); }

    @Override
    protected void renderEntry(int index, int slot) {
        ItemBuilder builder;
        switch (index) {
            case I_TEXT -> builder = ItemBuilder.of(Items.WRITABLE_BOOK)
                .name(Component.literal("§e" + t("announce.text")))
                .addLore(Component.literal(draft.text.isEmpty()
                        ? "§7" + t("announce.empty_text")
                        : "§f" + colour(draft.text)))
                .addLore(Component.literal("§8" + t("announce.text.hint")));
            case I_SUBTITLE -> builder = ItemBuilder.of(Items.PAPER)
                .name(Component.literal("§e" + t("announce.subtitle")))
                .addLore(Component.literal(draft.subtitle.isEmpty()
                        ? "§7" + t("announce.none")
                        : "§f" + colour(draft.subtitle)))
                .addLore(Component.literal("§8" + t("announce.subtitle.hint")));
            case I_CHAT -> builder = toggle(Items.OAK_SIGN,
                "announce.chat", draft.chat);
            case I_TITLE -> builder = toggle(Items.GLOW_ITEM_FRAME,
                "announce.on_screen", draft.title);
            case I_ACTIONBAR -> builder = toggle(Items.NAME_TAG,
                "announce.actionbar", draft.actionbar);
            case I_BOSSBAR -> builder = toggle(Items.DRAGON_HEAD,
                "announce.bossbar", draft.bossbar)
                .addLore(Component.literal("§8"
                        + t("announce.bossbar.hint").replace("%s",
                        String.valueOf(BOSSBAR_SECONDS))));
            case I_SOUND -> builder = toggle(Items.BELL,
                "announce.sound", draft.sound);
            case I_PREVIEW -> builder = ItemBuilder.of(Items.SPYGLASS)
                .name(Component.literal("§b" + t("announce.preview")))
                .addLore(Component.literal("§7"
                        + t("announce.preview.hint")));
            case I_SEND -> builder = ItemBuilder.of(Items.GOAT_HORN)
                .name(Component.literal("§c§l" + t("announce.send")))
                .addLore(Component.literal("§7"
                        + t("announce.send.hint")
                        .replace("%count%",
                        String.valueOf(onlineCount()))));
            // Any index at or past FIXED is a recent notice, shown with its coloured text, its
            // subtitle if it has one, and a hint.
            default -> {
                Draft d = recent.get(index - FIXED);
                ItemBuilder r = ItemBuilder.of(Items.BOOK)
                    .name(Component.literal("§f" + colour(d.text)));
                if (!d.subtitle.isEmpty()) {
                    r.addLore(Component.literal("§7" + colour(d.subtitle)));
                }
                r.addLore(Component.literal("§8" + t("announce.recent.hint")));
                builder = r;
            }
        }
        getContainer().setItem(slot, builder.build());
    }

    /**
     * Builds a channel switch: the name is green when on and grey when off, and the lore shows the
     * on/off word.
     */
    private ItemBuilder toggle(Item icon, String key, boolean on) {
        return ItemBuilder.of(icon)
            .name(Component.literal((on ? "§a" : "§7") + t(key)))
            .addLore(Component.literal("§7" + t(on ? "misc.on" : "misc.off")));
    }

    @Override
    protected void onEntryClick(int index, int button, ContainerInput clickType) {
        // Without the announce permission, every click is ignored, including preview and loading a
        // recent notice.
        if (!AdminPermissions.ANNOUNCE.check(admin)) return;
        switch (index) {
            case I_TEXT -> {
                // The menu is closed so the admin can type in chat; the callback looks the draft
                // up again by UUID and reopens the menu, and an empty reply keeps the old text.
                ChatListener.ask(admin, t("announce.text.prompt"),
                        (p, text) -> {
                            if (!text.isEmpty()) {
                                DRAFTS.computeIfAbsent(p.getUUID(),
                                        k -> new Draft()).text = clip(text);
                            }
                            open(p);
                        });
                admin.closeContainer();
                return;
            }
            case I_SUBTITLE -> {
                // Button 1 clears the subtitle without a prompt; `break` falls through to the
                // shared click sound and re-render below.
                if (button == 1) { draft.subtitle = ""; break; }
                ChatListener.ask(admin, t("announce.subtitle.prompt"),
                        (p, text) -> {
                            if (!text.isEmpty()) {
                                DRAFTS.computeIfAbsent(p.getUUID(),
                                        k -> new Draft()).subtitle = clip(text);
                            }
                            open(p);
                        });
                admin.closeContainer();
                return;
            }
            case I_CHAT -> draft.chat = !draft.chat;
            case I_TITLE -> draft.title = !draft.title;
            case I_ACTIONBAR -> draft.actionbar = !draft.actionbar;
            case I_BOSSBAR -> draft.bossbar = !draft.bossbar;
            case I_SOUND -> draft.sound = !draft.sound;
            case I_PREVIEW -> {
                // Preview does not go through `remember` or the audit log, so it can be repeated
                // freely.
                if (!ready()) return;
                deliver(draft, List.of(admin));
                return;
            }
            case I_SEND -> {
                if (!ready()) return;
                MinecraftServer server = admin.level().getServer();
                if (server == null) return;
                // `n` is the size of the player list at the moment of sending, which includes the
                // sending admin.
                int n = deliver(draft, server.getPlayerList().getPlayers());
                remember(draft);
                admin.sendSystemMessage(ArcadiaMessages.success(
                        t("announce.sent").replace("%count%", String.valueOf(n))));
                AuditManager.recordServer(admin, AdminAction.ANNOUNCE, draft.text);
                admin.closeContainer();
                return;
            }
            default -> {
                // Recents: load one back into the draft to
                // tweak or resend.
                Draft d = recent.get(index - FIXED);
                // `draft` is final, so loading a recent notice replaces the map entry and opens a
                // new menu that picks up the copy.
                DRAFTS.put(admin.getUUID(), d.copy());
                open(admin);
                return;
            }
        }
        // Reached only by the five channel toggles and the subtitle clear; every other branch
        // returns earlier.
        SoundHelper.playAt(admin, SoundHelper.CLICK);
        rebuild();
        PanelLayoutSync.send(admin, this);
    }

    /**
     * A notice needs text and at least one visible channel; sound alone does not count, so a
     * sound-only draft is rejected.
     */
    private boolean ready() {
        if (draft.text.isEmpty()) {
            admin.sendSystemMessage(ArcadiaMessages.error(t("announce.empty_text")));
            return false;
        }
        if (!draft.chat && !draft.title && !draft.actionbar && !draft.bossbar) {
            admin.sendSystemMessage(ArcadiaMessages.error(t("announce.no_channel")));
            return false;
        }
        return true;
    }

    /** Sends a draft down its selected channels; returns the
     *  number of players reached. */
    private static int deliver(Draft d, List<ServerPlayer> players) {
        Component text = Component.literal(colour(d.text));
        Component sub = d.subtitle.isEmpty() ? null
                : Component.literal(colour(d.subtitle));
        ServerBossEvent bar = null;
        if (d.bossbar) {
            bar = new ServerBossEvent(UUID.randomUUID(), text,
                    BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
        }
        int n = 0;
        for (ServerPlayer p : players) {
            if (d.chat) {
                p.sendSystemMessage(Component.literal("§6§l» §r").append(text));
                if (sub != null) {
                    p.sendSystemMessage(Component.literal("§7   ").append(sub));
                }
            }
            // The subtitle is passed even when null, so a title can appear with no subtitle line.
            if (d.title) MessageHelper.sendTitle(p, text, sub, 10, 70, 20);
            if (d.actionbar) MessageHelper.sendActionBar(p, text);
            if (bar != null) bar.addPlayer(p);
            if (d.sound) SoundHelper.playAt(p, SoundEvents.NOTE_BLOCK_BELL.value(),
                    1.0f, 1.2f);
            n++;
        }
        if (bar != null) {
            // The delay is BOSSBAR_SECONDS * 20, which is 200 for the 10-second setting.
            SchedulerService.delayed(BOSSBAR_SECONDS * 20, bar::removeAllPlayers);
        }
        return n;
    }

    private static void remember(Draft d) {
        // The deque is shared between admins, so edits and the snapshot copy in the constructor
        // hold the same lock.
        synchronized (RECENT) {
            // Newest first, no duplicates of the same text +
            // subtitle pair.
            RECENT.removeIf(r -> r.text.equals(d.text)
                    && r.subtitle.equals(d.subtitle));
            RECENT.addFirst(d.copy());
            while (RECENT.size() > MAX_RECENT) RECENT.removeLast();
        }
    }

    private static String colour(String raw) {
        // Raw section signs are first turned into '&', so only '&' followed by a valid code letter
        // turns into a colour code.
        String clean = raw.replace('§', '&');
        StringBuilder sb = new StringBuilder(clean.length());
        for (int i = 0; i < clean.length(); i++) {
            char c = clean.charAt(i);
            // For example, "&aHi&z" becomes "§aHi&z": the '&' before 'a' becomes '§' and the 'a'
            // is copied on the next pass, while "&z" and a trailing '&' stay literal.
            if (c == '&' && i + 1 < clean.length()
                    && "0123456789abcdefklmnor".indexOf(
                    Character.toLowerCase(clean.charAt(i + 1))) >= 0) {
                sb.append('§');
            } else if (c >= 32 && c != 127) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String clip(String s) {
        // Prompt replies longer than 200 characters are cut to their first 200.
        return s.length() > 200 ? s.substring(0, 200) : s;
    }

    private int onlineCount() {
        MinecraftServer server = admin.level().getServer();
        // This count is shown on the Send button and is 0 when the level has no server.
        return server == null ? 0 : server.getPlayerList().getPlayerCount();
    }

    /** Sections, toggle states and the send button for the first page. */
    @Override
    public PanelLayout panelLayout() {
        PanelLayout.Builder b = PanelLayout.builder()
                .back(SLOT_BACK).prev(SLOT_PREV).next(SLOT_NEXT)
                .help(t("help.announce"));
        // Section headers and toggle states are sent only for page 0, where the fixed controls at
        // indices 0 to 8 sit; the recent-notices header is added only when there is at least one
        // recent notice.
        if (page == 0) {
            b.section(I_TEXT, t("announce.section.message"))
                    .section(I_CHAT, t("announce.section.where"))
                    .section(I_PREVIEW, t("announce.section.send"))
                    .toggle(I_CHAT, draft.chat)
                    .toggle(I_TITLE, draft.title)
                    .toggle(I_ACTIONBAR, draft.actionbar)
                    .toggle(I_BOSSBAR, draft.bossbar)
                    .toggle(I_SOUND, draft.sound)
                    .danger(I_SEND);
            if (!recent.isEmpty()) {
                b.section(FIXED, t("announce.section.recent"));
            }
        }
        return b.build();
    }

    private String t(String key) { return LanguageHelper.getText(key, admin); }
}
