/*
 * Tests the moderation pages by printing menus and clicking slots on one host that is started once
 * and shared by every test in the class. Before startup, a jail.json location is written into the
 * panel's config directory, and Admin joins as an operator. Other players join on first use
 * through player(), so players, reports, jails, bans and audit rows build up from test to test.
 * Some tests undo their own state at the end for this reason. Store files written into the config
 * directory during a test are picked up by the pages that are opened afterwards.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.client.ClientChatGuard;
import com.velvinex.adminpanel.client.ClientPanelLayouts;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BanManager;
import com.velvinex.adminpanel.util.JailManager;
import com.velvinex.adminpanel.util.ReportManager;
import com.velvinex.adminpanel.util.SanctionUndo;
import com.velvinex.adminpanel.util.Sanctions;
import com.velvinex.adminpanel.util.WarnManager;
import com.velvinex.lib.staff.StaffActions;

import host.Host;
import host.Menus;
import host.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Moderation pages: reports, jails, bans, audit and undo, a player's history, notes and warnings, templates, chat guard. */
class ModerationMenuTest {

    static Host host;
    static Path config;
    /**
     * The jail location is overworld 100, 64, 100. Tests check the x or z of 100 to confirm a
     * teleport into jail.
     */
    static final String JAIL = "{\"dimension\": \"minecraft:overworld\", \"x\": 100, \"y\": 64, \"z\": 100, \"yaw\": 0, \"pitch\": 0}";

    @BeforeAll
    static void start() throws Exception {
        Path game = Files.createTempDirectory("modmenu");
        System.setProperty("host.gameDir", game.toString());
        // The panel's config directory is created before Host.start, so jail.json is already there
        // when the server starts.
        config = Files.createDirectories(game.resolve("config/arcadia/arcadiaadminpanel"));
        Files.writeString(config.resolve("jail.json"), JAIL);
        host = Host.start();
        host.exec("join Admin op");
    }

    static ServerPlayer player(String name) {
        // A player who is not online is joined without op, so only Admin has operator rights.
        if (host.server().getPlayerList().getPlayerByName(name) == null) host.exec("join " + name);
        return host.server().getPlayerList().getPlayerByName(name);
    }

    /** What the local client's rail click on {@code id} printed. */
    static List<String> rail(String id) {
        Out.drain();
        ClientPanelLayouts.sendNavigate(id);
        // Menu output is queued and is flushed here before draining, so the page's slot lines are
        // included in the result.
        Menus.flush();
        return Out.drain();
    }

    /** Runs ticks until a line containing {@code text} is printed (async reads answer on a tick). */
    static List<String> tickUntil(String text) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        // This ticks up to 100 times, sleeping 10 ms after each, and collects every line printed
        // on the way. It stops as soon as any line contains the text.
        for (int i = 0; i < 100 && seen.stream().noneMatch(l -> l.contains(text)); i++) {
            seen.addAll(host.exec("tick"));
            Thread.sleep(10);
        }
        // The message is built lazily, so the full output is only turned into a string when the
        // assert fails.
        assertTrue(seen.stream().anyMatch(l -> l.contains(text)), () -> text + " not in " + seen);
        return seen;
    }

    /** Asserts that a printed line starts with {@code start}. */
    static void has(List<String> out, String start) {
        // This is a prefix match, so expected strings are the start of a line, often cut before a
        // time that changes from run to run.
        assertTrue(out.stream().anyMatch(l -> l.startsWith(start)), () -> start + " not in " + out);
    }

    /** The slot whose printed line contains {@code text}. */
    static int slot(List<String> out, String text) {
        // Tagged lines starting with "[" are skipped, and the number before the first colon is the
        // slot, as in "0: minecraft:player_head | …".
        return out.stream().filter(l -> l.contains(text) && !l.startsWith("[")).findFirst()
                .map(l -> Integer.parseInt(l.substring(0, l.indexOf(':')))).orElseThrow(() -> new AssertionError(text + " not in " + out));
    }

    @Test
    void reportsListResolvesOnRightClick() {
        player("Bob");
        player("Carol");
        // Bob files a report against Carol, so the reports list shows one entry, Carol's.
        host.exec("Bob: /report Carol griefing");
        List<String> list = host.exec("Admin: /arcadia_adminpanel reports");
        has(list, "0: minecraft:player_head | Carol | griefing / By Bob / ");
        // Resolving the only report plays the level-up sound and redraws the page with the
        // empty-list barrier at slot 22.
        assertEquals(List.of("[sound Admin] minecraft:entity.player.levelup", "[menu Admin] Reports",
                "22: minecraft:barrier | No open report.", "49: minecraft:oak_door | Back"), host.exec("click Admin 0 right"));

        // A report closed elsewhere while the list was open leaves it without a success sound.
        player("Dan");
        host.exec("Dan: /report Carol again");
        host.exec("Admin: /arcadia_adminpanel reports");
        // The resolve here passes no actor and happens between opening the list and the click, so
        // the click finds its report already gone.
        ReportManager.resolve(null, ReportManager.open().get(0).id());
        assertFalse(host.exec("click Admin 0 right").stream().anyMatch(l -> l.startsWith("[sound")));
    }

    @Test
    void jailsMenuExtendsReleasesAndTeleports() throws Exception {
        ServerPlayer admin = player("Admin");
        ServerPlayer eve = player("Eve");
        ServerPlayer fay = player("Fay");
        // Fay's position of 5, 70, 5 before the jail is where she must be returned when released.
        host.exec("move Fay 5 70 5");
        // A duration of 0 makes Eve's term permanent, as the listing below shows.
        Sanctions.jail(admin, host.server(), eve.getUUID(), "Eve", "spam", 0);
        // The short sleep gives Fay's jailing a later time than Eve's. The page lists Fay at slot
        // 0 and Eve at slot 1.
        Thread.sleep(2);
        Sanctions.jail(admin, host.server(), fay.getUUID(), "Fay", "grief", 10 * 60_000L);
        assertEquals(100, fay.getX());
        List<String> jails = rail("jails");
        // The term is 10 minutes and a little time has passed, so the remaining time prints as 9m
        // 5x s. Only the prefix is matched.
        has(jails, "0: minecraft:player_head | Fay | Online / Reason: grief / By Admin / Remaining: 9m 5");
        has(jails, "1: minecraft:player_head | Eve | Online / Reason: spam / By Admin / Permanent /");

        assertTrue(host.exec("click Admin 0 right").contains("[to Fay] [Arcadia] Your jail term was extended by 15m."));
        // After 10m, then +15m, then +1h, the term is 85 minutes and prints as "1h 25m…". The
        // prefix "1h 2" matches this.
        has(host.exec("click Admin 0 shift"), "[to Admin] [Arcadia] Fay's term extended by 1h (1h 2");
        assertTrue(host.exec("click Admin 0 shift-right").stream().anyMatch(l -> l.startsWith("[to Admin]")
                && l.endsWith("Type the time to add to Fay's term (e.g. 1h30m, 2w).")));
        List<String> typed = host.exec("Admin: 1h30m");
        assertTrue(typed.contains("[to Fay] [Arcadia] Your jail term was extended by 1h 30m."), typed::toString);
        // 10m + 15m + 60m + 90m gives a term of 175 minutes, stored in milliseconds.
        assertEquals(175 * 60_000L, JailManager.getInstance().getJailEntry(fay.getUUID()).durationMs());
        // A time too large for a long, and a permanent term, are refused.
        host.exec("click Admin 0 shift-right");
        // Twenty nines of weeks overflows a long, so the typed time is refused rather than wrapped
        // around.
        assertTrue(host.exec("Admin: 99999999999999999999w").contains("[to Admin] [Arcadia] That is not a valid time."));
        assertEquals(List.of("[to Admin] [Arcadia] Eve's jail term is permanent."), host.exec("click Admin 1 right"));

        // Left twice releases: Fay goes back where she stood.
        assertTrue(host.exec("click Admin 0").stream().anyMatch(l -> l.startsWith("0:") && l.contains("/ Click again to confirm /")));
        assertTrue(host.exec("click Admin 0").contains("[to Admin] [Arcadia] Fay has been released from jail."));
        assertEquals(5, fay.getX());
        assertEquals("Fay", AuditManager.byAction(AdminAction.UNJAIL, 1).get(0).payload().targetName());

        // Slot 47 takes staff to the jail, or says there is none.
        Files.delete(config.resolve("jail.json"));
        assertEquals(List.of("[to Admin] [Arcadia] No jail location is set."), host.exec("click Admin 47"));
        Files.writeString(config.resolve("jail.json"), JAIL);
        host.exec("click Admin 47");
        assertEquals(100, admin.getZ());
        // Eve is unjailed here because the host is shared, and otherwise she would stay jailed in
        // later tests.
        Sanctions.unjail(admin, host.server(), eve.getUUID(), "Eve");
    }

    @Test
    void chatGuardReachesTheClientAfterAMuteAndEvery60Ticks() {
        ServerPlayer admin = player("Admin");
        // A mute through Sanctions reaches the local client immediately, with no ticks in between.
        Sanctions.mute(null, admin.getUUID(), "Admin", "calm", 600_000L);
        assertTrue(ClientChatGuard.blocksChat());
        Sanctions.unmute(null, admin.getUUID(), "Admin");
        assertFalse(ClientChatGuard.blocksChat());
        // A mute set by another caller reaches the client at its next 60-tick slot.
        StaffActions.mute(admin.getUUID(), null, "calm", 0);
        assertFalse(ClientChatGuard.blocksChat());
        host.exec("tick 60");
        assertTrue(ClientChatGuard.blocksChat());
        // An unmute made through StaffActions likewise only reaches the client at the next 60-tick
        // slot.
        StaffActions.unmute(admin.getUUID(), null);
        host.exec("tick 60");
        assertFalse(ClientChatGuard.blocksChat());
    }

    @Test
    void banListAndAuditUndo() throws InterruptedException {
        ServerPlayer admin = player("Admin");
        ServerPlayer gus = player("Gus");
        // With the bridge taking bans, the list shows the bridge's ban.
        BanManager.ban(admin, host.server(), gus.getUUID(), "Gus", "xray", 0);
        rail("bans");
        // The bans list is read asynchronously, so the test ticks until Gus's row appears and then
        // checks that the same line ends as permanent.
        assertTrue(tickUntil("| Gus | xray / By Admin /").stream().anyMatch(l -> l.endsWith("/ Permanent / Right-click: unban")));
        // The bridge's ban refuses the join with the network wording.
        assertTrue(host.exec("join Gus").contains("[kick Gus] You are banned from this network. Reason: xray"));
        List<String> unban = host.exec("click Admin 0 right");
        // Unbanning Gus, the only ban, redraws the page with the empty-list barrier.
        assertTrue(unban.containsAll(List.of("[to Admin] [Arcadia] Gus is no longer banned.", "22: minecraft:barrier | Nobody is banned.")), unban::toString);

        // The audit log undoes a sanction still in force; one lifted already, or a row of another kind, is refused.
        Sanctions.mute(admin, gus.getUUID(), "Gus", "spam", 0);
        List<String> audit = rail("audit");
        // The newest audit row, the mute just made, is at slot 0.
        has(audit, "0: minecraft:writable_book | mute Admin → Gus | spam / spam / ");
        assertTrue(host.exec("click Admin 0 right").contains("[to Admin] [Arcadia] Sanction undone."));
        // The same row clicked again is refused because it was already undone.
        assertTrue(host.exec("click Admin 0 right").contains("[to Admin] [Arcadia] This action cannot be undone."));
        Sanctions.mute(admin, gus.getUUID(), "Gus", "spam", 0);
        Sanctions.unmute(admin, gus.getUUID(), "Gus");
        rail("audit");
        // After a mute and then an unmute, the unmute is the newest row at slot 0. The mute sits
        // at slot 1 and is no longer in force.
        assertTrue(host.exec("click Admin 1 right").contains("[to Admin] [Arcadia] This sanction is no longer in force."));
        Sanctions.mute(admin, gus.getUUID(), "Gus", "spam", 0);
        // Hal joined without op, so the undo is denied even though the mute is still in force.
        assertEquals(SanctionUndo.Result.DENIED, SanctionUndo.undo(player("Hal"), host.server(), AuditManager.byAction(AdminAction.MUTE, 1).get(0)));
    }

    @Test
    void playerPagesShowTheirStores() throws Exception {
        ServerPlayer admin = player("Admin");
        ServerPlayer ivy = player("Ivy");
        String id = ivy.getUUID().toString();
        // These store files are written while the host is running, and the pages opened below read
        // them from disk.
        Files.writeString(config.resolve("watchlist.json"), "[\"" + id + "\"]");
        Files.writeString(config.resolve("notes.json"), "{\"" + id + "\": [\"alt of Gus\"]}");
        Files.writeString(config.resolve("sanction-templates.json"), "[{\"reasonEn\": \"Spam\", \"reasonFr\": \"Pourriel\"}]");
        WarnManager.getInstance().addWarn(ivy.getUUID(), "rude", "Admin");
        // 46 kick rows are written. With the newest first, the history page opens on "afk 45", and
        // the next page (slot 53) starts at "afk 0".
        for (int i = 0; i < 46; i++) AuditManager.record(admin, AdminAction.KICK, ivy.getUUID(), "Ivy", "afk " + i);

        has(rail("watchlist"), "0: minecraft:player_head | Ivy | ");
        List<String> history = host.exec("Admin: /arcadia_adminpanel history Ivy");
        has(history, "[menu Admin] Sanction history: Ivy");
        has(history, "0: minecraft:paper | kick Admin → Ivy | afk 45 /");
        has(host.exec("click Admin 53"), "0: minecraft:paper | kick Admin → Ivy | afk 0 /");
        // Slot 49 on the history page leads to Ivy's dossier. The dossier is opened again before
        // the warnings, because the notes click leaves it.
        List<String> dossier = host.exec("click Admin 49");
        assertTrue(host.exec("click Admin " + slot(dossier, "| Notes")).contains("0: minecraft:paper | #1 | alt of Gus"));
        dossier = host.exec("click Admin 49");
        has(host.exec("click Admin " + slot(dossier, "| Warnings")), "0: minecraft:paper | #1 rude | By Admin / ");
        // The bare command opens the main panel, where slot 48 is the templates page.
        host.exec("Admin: /arcadia_adminpanel");
        List<String> templates = host.exec("click Admin 48");
        has(templates, "[menu Admin] Sanction templates");
        has(templates, "0: minecraft:paper | Spam");
    }
}
