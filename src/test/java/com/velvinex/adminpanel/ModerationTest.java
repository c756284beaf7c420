/*
 * Tests sanctions, undo, jail, chat prompts and locks, and staff tools mostly by calling their
 * APIs directly on one host shared by the whole class. The host starts with the punishment bridge
 * hidden and a jail location written into the panel's config directory. Players join on first use
 * through player(). lastRow reads one audit row of a given action, and tickUntil and hostCapture
 * collect printed output for asserts. Because the host and its stores persist across tests,
 * several tests unmute, unjail or delete files at the end so that later tests start clean.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.client.ClientChatGuard;
import com.velvinex.adminpanel.event.ChatListener;
import com.velvinex.adminpanel.platform.Platform;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BackManager;
import com.velvinex.adminpanel.util.BanManager;
import com.velvinex.adminpanel.util.JailManager;
import com.velvinex.adminpanel.util.RecordStore;
import com.velvinex.adminpanel.util.SanctionUndo;
import com.velvinex.adminpanel.util.SanctionUndo.Result;
import com.velvinex.adminpanel.util.Sanctions;
import com.velvinex.adminpanel.util.SilentMode;
import com.velvinex.adminpanel.util.StaffInventory;
import com.velvinex.adminpanel.util.StaffSpectator;
import com.velvinex.adminpanel.util.VanishManager;
import com.velvinex.adminpanel.util.WarnManager;

import host.Host;
import host.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Moderation and staff tools: sanctions, undo, jail, chat prompts, vanish, spectator, silent, duty inventory. */
class ModerationTest {

    static Host host;

    @BeforeAll
    static void start() throws Exception {
        Path game = Files.createTempDirectory("moderation");
        System.setProperty("host.gameDir", game.toString());
        // Without the punishment bridge, sanctions are the server's own (local mute store, ban list).
        System.setProperty("host.absent", "arcadiabridge");
        Path config = game.resolve("config/arcadia/arcadiaadminpanel");
        Files.createDirectories(config);
        // The jail location must be written before Host.start so the server finds it at startup.
        // Tests check the x or z of 100 to confirm a jail teleport.
        Files.writeString(config.resolve("jail.json"),
                "{\"dimension\": \"minecraft:overworld\", \"x\": 100, \"y\": 64, \"z\": 100, \"yaw\": 0, \"pitch\": 0}");
        host = Host.start();
        host.exec("join Admin op");
    }

    static ServerPlayer player(String name) {
        // A player who is not online is joined without op, so only Admin is an operator.
        ServerPlayer p = host.server().getPlayerList().getPlayerByName(name);
        if (p == null) {
            host.exec("join " + name);
            p = host.server().getPlayerList().getPlayerByName(name);
        }
        return p;
    }

    static RecordStore.Entry<AuditManager.AuditEntry> lastRow(AdminAction action) {
        // Each test calls this right after the action it checks, so the single row returned is the
        // one that action just recorded.
        return AuditManager.byAction(action, 1).get(0);
    }

    /** Runs ticks until a line containing {@code text} is printed (async lookups answer on a tick). */
    static List<String> tickUntil(String text) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        // Output is collected across ticks and returned as soon as a matching line appears. After
        // 100 ticks of 10 ms each, the test fails with everything that was seen.
        for (int i = 0; i < 100; i++) {
            seen.addAll(host.exec("tick"));
            if (seen.stream().anyMatch(l -> l.contains(text))) return seen;
            Thread.sleep(10);
        }
        throw new AssertionError("never printed: " + text + " in " + seen);
    }

    @Test
    void muteRefusesChatUntilUnmuted() {
        ServerPlayer bob = player("Bob");
        // 600 000 ms is 10 minutes, so moments later the refusal reads "9m 5x s left". The regex
        // accepts any final seconds digit.
        Sanctions.mute(player("Admin"), bob.getUUID(), "Bob", "spam", 600_000L);
        List<String> refused = host.exec("Bob: hello");
        // A muted line is not broadcast. Bob only gets the single refusal message.
        assertEquals(1, refused.size());
        assertTrue(refused.get(0).matches("\\[to Bob] \\[Arcadia] You are muted \\(9m 5\\ds left\\): spam"), refused.get(0));
        Sanctions.unmute(player("Admin"), bob.getUUID(), "Bob");
        assertTrue(host.exec("Bob: hello again").contains("[to Admin] <Bob> hello again"));
        assertEquals("unmute", lastRow(AdminAction.UNMUTE).payload().action());

        // The local client (Admin joined first) learns its mute state within one 60-tick cycle.
        ServerPlayer admin = player("Admin");
        // The mute has no actor and a duration of 0. It is checked through the client guard after
        // one 60-tick cycle.
        Sanctions.mute(null, admin.getUUID(), "Admin", "calm", 0);
        host.exec("tick 60");
        assertTrue(ClientChatGuard.blocksChat());
        Sanctions.unmute(null, admin.getUUID(), "Admin");
        host.exec("tick 60");
        assertFalse(ClientChatGuard.blocksChat());
    }

    /** E14: while chat is locked, a player's line is refused on the server; a prompt answer still passes. */
    @Test
    void chatLockRefusesLinesButNotPromptAnswers() throws Exception {
        // The lock file is written while the server runs and is read for each chat line. Deleting
        // it in the finally block keeps chat open for the other tests on this host.
        Path lock = Platform.configDir().resolve("arcadia/arcadiaadminpanel/chat-control.json");
        Files.writeString(lock, "{\"locked\": true}");
        try {
            ServerPlayer cal = player("Cal");
            assertEquals(List.of("[to Cal] [Arcadia] Chat is locked."), host.exec("Cal: hello"));
            List<String> answers = new ArrayList<>();
            // The answer passes the lock because the chat prompt takes the line before the lock
            // refuses it.
            ChatListener.ask(cal, "Type a name", (p, text) -> answers.add(text));
            host.exec("Cal: Bob");
            assertEquals(List.of("Bob"), answers);
        } finally {
            Files.delete(lock);
        }
    }

    @Test
    void warnNoticeReachesThePlayer() {
        ServerPlayer eve = player("Eve");
        List<String> out = new ArrayList<>();
        hostCapture(out, () -> Sanctions.notifyWarned(eve, "Admin", "spam"));
        // The notice is four outputs in order: a chat line, a reason line with section-sign colour
        // codes, a title with the reason as subtitle, and a bass note sound.
        assertEquals(List.of("[to Eve] [Arcadia] You have been warned by Admin.", "[to Eve] \u00a7cReason: \u00a7fspam",
                "[title Eve] \u00a7c\u00a7lWarning | \u00a7espam", "[sound Eve] minecraft:block.note_block.bass"), out);
    }

    /** What {@code action} printed. */
    static void hostCapture(List<String> out, Runnable action) {
        // Draining first discards earlier output, so out receives only what the action printed.
        Out.drain();
        action.run();
        out.addAll(Out.drain());
    }

    @Test
    void banRefusesJoinAndUndoLiftsItOnce() {
        ServerPlayer admin = player("Admin");
        ServerPlayer carol = player("Carol");
        // The ban's own output is discarded. runAllTasks then processes the queued kick, so Carol
        // is offline when the test checks.
        hostCapture(new ArrayList<>(), () -> BanManager.ban(admin, host.server(), carol.getUUID(), "Carol", "cheating", 0));
        host.server().runAllTasks();
        assertNull(host.server().getPlayerList().getPlayerByName("Carol"));
        assertEquals(List.of("[kick Carol] You are banned from this server. Reason: cheating"), host.exec("join Carol"));
        RecordStore.Entry<AuditManager.AuditEntry> ban = lastRow(AdminAction.BAN);
        assertEquals(Result.DONE, SanctionUndo.undo(admin, host.server(), ban));
        // The same audit row cannot be undone twice. The second call reports ALREADY_UNDONE, and
        // Carol can join again afterwards.
        assertEquals(Result.ALREADY_UNDONE, SanctionUndo.undo(admin, host.server(), ban));
        host.exec("join Carol");
        assertNotNull(host.server().getPlayerList().getPlayerByName("Carol"));

        // A temporary ban, a mute and a jail come undone the same way.
        BanManager.ban(admin, host.server(), carol.getUUID(), "Carol", "cheating", 30);
        assertEquals(Result.DONE, SanctionUndo.undo(admin, host.server(), lastRow(AdminAction.TEMPBAN)));
        assertFalse(BanManager.isBanned(host.server(), carol.getUUID(), "Carol"));
        Sanctions.mute(admin, carol.getUUID(), "Carol", "spam", 0);
        assertEquals(Result.DONE, SanctionUndo.undo(admin, host.server(), lastRow(AdminAction.MUTE)));
        assertFalse(Sanctions.isMuted(carol.getUUID()));
        Sanctions.jail(admin, host.server(), carol.getUUID(), "Carol", "grief", 0);
        assertEquals(Result.DONE, SanctionUndo.undo(admin, host.server(), lastRow(AdminAction.JAIL)));
        assertFalse(JailManager.getInstance().isJailed(carol.getUUID()));
    }

    @Test
    void undoingAWarnDeletesThatWarn() throws InterruptedException {
        ServerPlayer admin = player("Admin");
        UUID dan = UUID.randomUUID();
        // Only the first warn gets an audit row. The sleep gives the second warn a later time.
        WarnManager.getInstance().addWarn(dan, "first", "Admin");
        AuditManager.record(admin, AdminAction.WARN, dan, "Dan", "first");
        Thread.sleep(5);
        WarnManager.getInstance().addWarn(dan, "second", "Admin");
        // The undo removes the warn tied to the audit row, "first", even though "second" is newer.
        assertEquals(Result.DONE, SanctionUndo.undo(admin, host.server(), lastRow(AdminAction.WARN)));
        assertEquals(List.of("second"),
                WarnManager.getInstance().getWarns(dan).stream().map(WarnManager.WarnEntry::reason).toList());
    }

    @Test
    void jailTeleportsExtendsAndReleases() throws InterruptedException {
        ServerPlayer admin = player("Admin");
        ServerPlayer fay = player("Fay");
        fay.teleportTo(5, 70, 5);
        List<String> out = new ArrayList<>();
        hostCapture(out, () -> Sanctions.jail(admin, host.server(), fay.getUUID(), "Fay", "grief", 60_000L));
        // 60 000 ms prints as "1m" in the jail notice.
        assertEquals(List.of("[to Fay] [Arcadia] You have been jailed for 1m. Reason: grief"), out);
        assertEquals(100, fay.getX());
        assertNotNull(Sanctions.extendJail(admin, host.server(), fay.getUUID(), "Fay", 15 * 60_000L));
        // The original 1m plus the 15m extension gives a term of 16 minutes.
        assertEquals(16 * 60_000L, JailManager.getInstance().getJailEntry(fay.getUUID()).durationMs());
        admin.teleportTo(0, 64, 0);
        // teleportToJail moves staff to the configured location, which is why z becomes 100.
        assertTrue(JailManager.getInstance().teleportToJail(admin, host.server()));
        assertEquals(100, admin.getZ());
        assertTrue(Sanctions.unjail(admin, host.server(), fay.getUUID(), "Fay"));
        assertEquals(5, fay.getX());

        // A term that ran out is released by the server tick.
        Sanctions.jail(admin, host.server(), fay.getUUID(), "Fay", "grief", 1L);
        Thread.sleep(5);
        assertTrue(tickUntil("[to Fay] [Arcadia] You have been released from jail.").size() > 0);
        assertFalse(JailManager.getInstance().isJailed(fay.getUUID()));
    }

    /** A jailed player who walks off, or is moved to another dimension, is put back within a second. */
    @Test
    void jailHoldsAPlayerWhoLeavesIt() {
        ServerPlayer gus = player("Gus");
        Sanctions.jail(player("Admin"), host.server(), gus.getUUID(), "Gus", "grief", 60_000L);
        // Gus walks 10 blocks out of the jail. Twenty ticks, one second at 20 ticks per second, is
        // enough for the server to put him back at x 100.
        host.exec("walk Gus 110 64 100");
        host.exec("tick 20");
        assertEquals(100, gus.getX());
        host.exec("move Gus 100 64 100 the_nether");
        // Being moved to the nether is undone as well: Gus is back in the overworld after another
        // second.
        host.exec("tick 20");
        assertEquals(host.server().overworld(), gus.level());
        // Gus is released, with no actor, so he is not jailed in later tests.
        Sanctions.unjail(null, host.server(), gus.getUUID(), "Gus");
    }

    @Test
    void chatPromptCapturesTheNextLine() {
        ServerPlayer admin = player("Admin");
        List<String> answers = new ArrayList<>();
        ChatListener.ask(admin, "Type a name", (p, text) -> answers.add(text));
        assertTrue(ChatListener.hasSession(admin.getUUID()));
        // The answered line prints nothing, so it is not sent as chat. The prompt session ends
        // after that one line.
        assertEquals(List.of(), host.exec("Admin: Notch"));
        assertEquals(List.of("Notch"), answers);
        assertFalse(ChatListener.hasSession(admin.getUUID()));
        // With the session over, Admin's next line is broadcast as normal chat.
        assertTrue(host.exec("Admin: hi").contains("[to Admin] <Admin> hi"));
    }

    @Test
    void vanishSpectatorAndSilentToggle() {
        ServerPlayer admin = player("Admin");
        ServerPlayer gus = player("Gus");
        VanishManager.toggle(admin, admin);
        assertTrue(VanishManager.isVanished(admin));
        // While vanished, Admin (an operator) can still see vanished players, but Gus cannot.
        assertTrue(VanishManager.canSee(admin));
        assertFalse(VanishManager.canSee(gus));
        VanishManager.toggle(admin, admin);
        // The second toggle unvanishes Admin, which leaves no one vanished.
        assertEquals(0, VanishManager.count());

        admin.setGameMode(GameType.CREATIVE);
        admin.teleportTo(10, 80, 10);
        // The first toggle turns spectator on and returns true. It remembers the creative mode and
        // the 10, 80, 10 position.
        assertTrue(StaffSpectator.toggle(admin));
        assertEquals(GameType.SPECTATOR, admin.gameMode.getGameModeForPlayer());
        admin.teleportTo(500, 90, 500);
        // Turning spectator off restores creative mode and puts Admin back at x 10, even though he
        // flew to 500 in the meantime.
        assertFalse(StaffSpectator.toggle(admin));
        assertEquals(GameType.CREATIVE, admin.gameMode.getGameModeForPlayer());
        assertEquals(10, admin.getX());

        // Each toggle returns the new state: on, then off.
        assertTrue(SilentMode.toggle(admin.getUUID()));
        assertFalse(SilentMode.toggle(admin.getUUID()));
    }

    @Test
    void backPointIsTheLastPosition() {
        ServerPlayer admin = player("Admin");
        admin.teleportTo(7, 65, -3);
        // The pushed waypoint keeps 7, 65, -3, even though Admin then moves to 0, 0, 0.
        BackManager.push(admin);
        admin.teleportTo(0, 0, 0);
        BackManager.Waypoint back = BackManager.last(admin.getUUID());
        assertEquals(List.of(7.0, 65.0, -3.0), List.of(back.x(), back.y(), back.z()));
        assertEquals(host.server().overworld(), back.resolveLevel(host.server()));
    }

    @Test
    void dutyInventorySwapsAndRecoversAfterRelog() throws InterruptedException {
        ServerPlayer hal = player("Hal");
        hal.getInventory().setItem(0, new ItemStack(Items.BONE, 5));
        // Going on duty stores the own inventory, with the bones in slot 0, and empties the player
        // at once. The staff kit arrives later on a tick.
        StaffInventory.toggle(hal);
        assertTrue(StaffInventory.isOnDuty(hal));
        assertTrue(hal.getInventory().isEmpty());
        tickUntil("[to Hal] [Arcadia] Staff inventory loaded");
        hal.getInventory().setItem(3, new ItemStack(Items.BOOK, 1));
        // Going off duty brings back the 5 bones. The book given while on duty leaves with the
        // staff inventory, so slot 3 is empty.
        StaffInventory.toggle(hal);
        assertEquals(5, hal.getInventory().getItem(0).getCount());
        assertTrue(hal.getInventory().getItem(3).isEmpty());

        // Dying on duty and leaving keeps the duty mark; the next join gives the own inventory back.
        StaffInventory.toggle(hal);
        // Going on duty again restores the staff inventory from last time, book included.
        assertTrue(hal.getInventory().getItem(3).is(Items.BOOK));
        hal.setHealth(0);
        host.exec("leave Hal");
        ServerPlayer back = player("Hal");
        // After dying and rejoining, the player is still marked on duty until the tick that gives
        // the own inventory back.
        assertTrue(StaffInventory.isOnDuty(back));
        tickUntil("[to Hal] [Arcadia] Your own inventory was given back");
        assertFalse(StaffInventory.isOnDuty(back));
        assertTrue(back.getInventory().getItem(0).is(Items.BONE));
    }
}
