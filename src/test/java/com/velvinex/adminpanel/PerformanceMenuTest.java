/*
 * Drives one started host through the admin panel's performance pages by typing commands and slot
 * clicks, then reads the printed menu lines back. The tests run in a fixed order and share the
 * host, its entities and its profiler state: the full and light runs of the first two tests are
 * what the history test later finds, and the mobs spawned at boot and along the way are what the
 * status, census and chunk pages count. `await` ticks until a predicate holds, because results
 * land from the profiler's own thread. `slot` and `slotOf` pick the newest render of a "n: …"
 * line, `rail` opens a page through `PanelNavigation`, and `lastAudit` reads the newest audit
 * entry.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.gui.PanelNavigation;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BackManager;
import com.velvinex.adminpanel.util.ProfilerHistory;
import com.velvinex.adminpanel.util.TickProfiler;

import host.Host;
import host.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The performance pages through the host: profiler and its history, server status, census, hub, chunks. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PerformanceMenuTest {

    /**
     * Started once in `boot` and shared by every ordered test, so each test inherits the players,
     * positions and entities the earlier ones left behind.
     */
    static Host host;

    @BeforeAll
    static void boot() throws Exception {
        Path game = Files.createTempDirectory("perfmenu");
        // The game directory is set before `Host.start`, and `grades.json` is written into that
        // same directory below.
        System.setProperty("host.gameDir", game.toString());
        // Mod is a moderator: server status, but neither the performance pages nor tuning.
        Files.createDirectories(game.resolve("config/arcadia"));
        Files.writeString(game.resolve("config/arcadia/grades.json"), "{\"Mod\": \"moderator\"}");
        host = Host.start();
        // Admin joins as an operator and Mod without one, which is why only Admin reaches the
        // profiler, census and tuning.
        host.exec("join Admin op");
        host.exec("join Mod");
        // Three zombies at 20 64 20 sit in chunk 1, 1 because 20 >> 4 = 1; later tests expect "3
        // objects" and "Chunk 1, 1" from them.
        host.exec("spawn zombie 20 64 20 3");
        // The three zombies, this cow and the two players add up to the 6 entities the status page
        // first reports.
        host.exec("spawn cow -20 64 40");
        // This block entity is what the profiler's furnace row later locates at "100, 64, 100".
        host.exec("blockentity furnace 100 64 100");
    }

    static ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    /** Ticks (pausing, as the profiler works on its own thread) until what was printed, or the state, is as wanted. */
    static List<String> await(List<String> first, Predicate<List<String>> done) throws InterruptedException {
        // What the triggering line printed counts too: the result may land before it returns.
        List<String> out = new ArrayList<>(first);
        // The deadline is 15 seconds of wall-clock time; on expiry the assertion fails and shows
        // everything collected so far.
        long until = System.currentTimeMillis() + 15_000;
        // The predicate is tested before any tick, so when the triggering output already satisfies
        // it, no tick is run at all.
        while (!done.test(out)) {
            assertTrue(System.currentTimeMillis() < until, "timed out: " + out);
            out.addAll(host.exec("tick"));
            // The short sleep after each tick leaves the profiler thread time to publish before
            // the next check.
            Thread.sleep(10);
        }
        return out;
    }

    /** The last printed content of a slot, e.g. {@code "4: minecraft:knowledge_book | Minecraft | …"}. */
    static String slot(List<String> lines, int n) {
        String found = null;
        // Pages are printed again as they refresh, so the last match is kept; the result is null
        // when the slot never appears, which callers check for.
        for (String l : lines) if (l.startsWith(n + ": ")) found = l;
        return found;
    }

    /** The slot of the last printed line holding the text. */
    static int slotOf(List<String> lines, String text) {
        // Scanning backwards returns the newest render, and the leading-digit test skips headers
        // and chat lines; for example, "4: … | zombie |" yields 4.
        for (int i = lines.size() - 1; i >= 0; i--) {
            String l = lines.get(i);
            if (l.contains(text) && Character.isDigit(l.charAt(0))) return Integer.parseInt(l.substring(0, l.indexOf(':')));
        }
        throw new AssertionError(text + " not in " + lines);
    }

    /** A click on the panel rail's entry; returns what was printed. */
    static List<String> rail(String name, String id) {
        // The drain first discards leftover output, so only what opening this page prints is
        // returned.
        Out.drain();
        PanelNavigation.open(player(name), id);
        return Out.drain();
    }

    static String lastAudit() {
        // `recent(1)` gives the newest audit entry; with an empty audit, `get(0)` throws.
        AuditManager.AuditEntry e = AuditManager.recent(1).get(0).payload();
        return e.action() + " " + e.detail();
    }

    @Test
    @Order(1)
    void fullRunFromTheMenuShowsCostsAndNotifiesItsStarter() throws Exception {
        List<String> out = host.exec("Admin: /arcadia_adminpanel profiler");
        assertTrue(out.contains("[menu Admin] Tick profiler"), out.toString());
        assertTrue(slot(out, 0).contains("| Full profile |"));
        // Slot 0 starts the full profile, which the audit records as a 20-second run.
        out = host.exec("click Admin 0");
        assertTrue(slot(out, 0).contains("Profiling 0%") && slot(out, 1).contains("Stop the profile"), out.toString());
        assertEquals("profile full 20s", lastAudit());
        // Open panels follow the run every 20 ticks (the progress is by the clock).
        Thread.sleep(300);
        // The 300 ms sleep lets the clock move, so the refresh after 20 ticks shows a progress
        // above 0%.
        assertTrue(slot(host.exec("tick 20"), 0).matches(".*Profiling [1-9]%.*"));
        // Slot 1 was shown as "Stop the profile", so this ends the run early.
        host.exec("click Admin 1");
        // The starter left the panel before the result landed, so a chat link tells them.
        await(host.exec("click Admin 49"), o -> o.contains("[to Admin] [Arcadia] Tick profile finished. Click to open the results."));

        // The link's command opens the results.
        out = host.exec("Admin: /arcadia_adminpanel profiler");
        // The results open on the Minecraft row at slot 4 with a per-tick cost, and slot 52 names
        // the sampling mode.
        assertTrue(slot(out, 4).contains("| Minecraft |") && slot(out, 4).contains("µs per tick"), out.toString());
        assertTrue(slot(out, 52).contains("Sampling: full"));
        out = host.exec("click Admin 47");
        // Each of slots 47, 48, 50 and 51 switches the view; the assertions tie the zombies, the
        // furnace, chunk 1, 1 and the nether to their rows.
        assertTrue(slot(out, slotOf(out, "| zombie |")).contains("3 objects"), out.toString());
        out = host.exec("click Admin 48");
        assertTrue(slot(out, slotOf(out, "| furnace |")).contains("100, 64, 100"), out.toString());
        out = host.exec("click Admin 50");
        assertTrue(slot(out, slotOf(out, "| Chunk 1, 1 |")).contains("3 objects · overworld"), out.toString());
        out = host.exec("click Admin 51");
        assertTrue(slot(out, slotOf(out, "| the_nether |")).contains("ms per tick"), out.toString());
    }

    @Test
    @Order(2)
    void lightRunFromTheMenuSamplesOneTickInFour() throws Exception {
        host.exec("Admin: /arcadia_adminpanel profiler");
        // The previous result is kept so that a new one can be told apart by identity.
        TickProfiler.Result before = TickProfiler.lastResult();
        // Slot 1 now starts a light run, which the audit records as 60 seconds.
        host.exec("click Admin 1");
        assertEquals("profile light 60s", lastAudit());
        host.exec("tick 8");
        List<String> out = await(host.exec("click Admin 1"), o -> TickProfiler.lastResult() != before && slot(o, 52) != null);
        // Eight ticks sampled one tick in four give the "2 ticks measured" expected here: 8 / 4 =
        // 2.
        assertTrue(slot(out, 52).contains("Sampling: light (1 tick in 4) · 2 ticks measured"), out.toString());
    }

    @Test
    @Order(3)
    void rowsDrillDownAndAnInstanceClickTeleportsWithABackPoint() throws Exception {
        ServerPlayer admin = player("Admin");
        host.exec("Admin: /arcadia_adminpanel profiler");
        // Clicking the Minecraft row filters by that namespace; the zombie row then narrows the
        // filter to minecraft:zombie.
        List<String> out = host.exec("click Admin 4");
        assertTrue(slot(out, 47).contains("Filter: minecraft"), out.toString());
        out = host.exec("click Admin " + slotOf(out, "| zombie |"));
        assertTrue(slot(out, 48).contains("Filter: minecraft:zombie"), out.toString());
        // On the filtered page, slot 4 is a zombie instance, so this click teleports Admin to it
        // at x 20, y 65.
        host.exec("click Admin 4");
        assertEquals(20, admin.getX());
        assertEquals(65, admin.getY());
        // The back point holds Admin's position before the jump, which still had x 0 from joining.
        assertEquals(0, BackManager.last(admin.getUUID()).x());
        assertEquals("teleport profiler zombie @minecraft:overworld", lastAudit());
    }

    @Test
    @Order(4)
    void historyListsArchivedRunsAndOpensOneAgain() throws Exception {
        // Each run is archived on the profiler's thread.
        await(List.of(), o -> ProfilerHistory.entries().size() == 2);
        host.exec("Admin: /arcadia_adminpanel profiler");
        List<String> out = host.exec("click Admin 3");
        assertTrue(out.contains("[menu Admin] Profile history"), out.toString());
        // Rows are newest first: row 0 is the light run and row 1 the full one.
        assertTrue(slot(out, 0).contains("(latest)") && slot(out, 0).contains("light (1 tick in 4)"), out.toString());
        assertTrue(slot(out, 1).contains("Click: view this run"));
        out = await(host.exec("click Admin 1"), o -> slot(o, 52) != null && slot(o, 52).contains("Viewing a saved profile"));
        assertTrue(slot(out, 52).contains("Sampling: full"), out.toString());
        // The latest row goes back to the newest run.
        host.exec("click Admin 3");
        out = host.exec("click Admin 0");
        // Choosing the latest row shows the current result, so the "Viewing" label is gone.
        assertTrue(slot(out, 52).contains("light (1 tick in 4)") && !slot(out, 52).contains("Viewing"), out.toString());
    }

    @Test
    @Order(5)
    void statusCardsRefreshEveryFortyTicksAndLinkToThePerformanceHub() throws Exception {
        List<String> out = rail("Admin", "status");
        assertTrue(out.contains("[menu Admin] Server status"), out.toString());
        assertTrue(slot(out, 0).contains("TPS ·") && slot(out, 1).contains("2 / 20 players"), out.toString());
        assertTrue(slot(out, 4).contains("6 entities"), out.toString());
        // Four more cows turn the earlier 6 entities into the 10 expected after the refresh: 6 + 4
        // = 10.
        host.exec("spawn cow 5 64 5 4");
        // A sample is shared for a second.
        Thread.sleep(1100);
        assertTrue(slot(host.exec("tick 40"), 4).contains("10 entities"));
        // Slot 5 on the status page is the link to the performance hub.
        out = host.exec("click Admin 5");
        assertTrue(out.contains("[menu Admin] Performance"), out.toString());
    }

    @Test
    @Order(6)
    void tuningMovesDistancesWithinTwoToThirtyTwoOrServerCoreSettings() throws Exception {
        // With ServerCore its dynamic settings are tuned.
        List<String> out = host.exec("click Admin " + slotOf(rail("Admin", "status"), "Chunk tick distance 10") + " right");
        assertTrue(out.stream().anyMatch(l -> l.contains("| Chunk tick distance 9 |")), out.toString());
        assertEquals("server_tune CHUNK_TICK_DISTANCE 9", lastAudit());
        // With this property naming servercore, the status page shows the game's own distances
        // instead; the `finally` block clears it for the later tests.
        System.setProperty("host.absent", "servercore");
        try {
            // At 32, the top of the range, a click leaves the simulation distance unchanged.
            host.server().getPlayerList().setSimulationDistance(32);
            out = rail("Admin", "status");
            int sim = slotOf(out, "Simulation distance 32");
            host.exec("click Admin " + sim);
            assertEquals(32, host.server().getPlayerList().getSimulationDistance());
            // The slot is found in the page printed before the click, so that layout must not move
            // between renders.
            host.exec("click Admin " + slotOf(out, "View distance 10") + " right");
            assertEquals(9, host.server().getPlayerList().getViewDistance());
            assertEquals("server_tune status.view_distance 9", lastAudit());
        } finally {
            System.clearProperty("host.absent");
        }
    }

    @Test
    @Order(7)
    void censusCountsRecountsAndTeleportsToASample() throws Exception {
        ServerPlayer admin = player("Admin");
        // Admin is moved to 0 64 0 so that the back point stored by the census teleport has y 64.
        admin.teleportTo(host.server().overworld(), 0, 64, 0, java.util.Set.of(), 0, 0, true);
        List<String> out = host.exec("Admin: /arcadia_adminpanel census");
        assertTrue(out.contains("[menu Admin] Entity census"), out.toString());
        assertTrue(slot(out, slotOf(out, "entity.minecraft.zombie")).contains("| 3 entity.minecraft.zombie | minecraft:zombie / minecraft:overworld 20 64 20"), out.toString());
        // Two more zombies at 30 64 30 bring the count to 5 once slot 51 recounts: 3 + 2 = 5.
        host.exec("spawn zombie 30 64 30 2");
        out = host.exec("click Admin 51");
        int zombies = slotOf(out, "5 entity.minecraft.zombie");
        // Clicking the census row teleports Admin to its sample location at x 20.
        host.exec("click Admin " + zombies);
        assertEquals(20, admin.getX());
        assertEquals(64, BackManager.last(admin.getUUID()).y());
        assertEquals("teleport census", lastAudit());
    }

    @Test
    @Order(8)
    void performanceHubLeadsToItsPagesAndTheProfilerComesBack() {
        List<String> out = rail("Admin", "performance");
        assertTrue(out.contains("[menu Admin] Performance") && slot(out, 0).contains("TPS"), out.toString());
        assertTrue(slot(out, 1).contains("Server status") && slot(out, 3).contains("Entity census"));
        assertTrue(host.exec("click Admin 2").contains("[menu Admin] Tick profiler"));
        // From the profiler, slot 49 leads back to the performance hub.
        assertTrue(host.exec("click Admin 49").contains("[menu Admin] Performance"));
        assertTrue(host.exec("click Admin 4").contains("[menu Admin] Chunks"));
    }

    @Test
    @Order(9)
    void chunkBrowserListsLoadedChunksPerDimension() {
        List<String> out = rail("Admin", "chunks");
        assertTrue(out.contains("[menu Admin] Chunks"), out.toString());
        // The zombies at 20 64 20 make chunk 1, 1 the most crowded; a click lands there and saves a back point.
        String zombies = slot(out, 0);
        // Slot 0 is the most crowded chunk, here the one holding the zombies.
        assertTrue(zombies.contains("| 1, 1 minecraft:overworld | entities "), zombies);
        ServerPlayer admin = player("Admin");
        double x = admin.getX();
        host.exec("click Admin " + slotOf(out, "| 1, 1 minecraft:overworld |"));
        // Shifting the block x right by 4 gives its chunk x, which must be 1 after the jump.
        assertEquals(1, admin.blockPosition().getX() >> 4);
        // The x read before the click must be the one stored as the back point.
        assertEquals(x, BackManager.last(admin.getUUID()).x());
        assertEquals("teleport chunk " + new ChunkPos(1, 1), lastAudit());
    }

    @Test
    @Order(10)
    void staffWithoutThePermissionsAreRefused() {
        // For Mod, parsing stops at the subcommand, so the second printed line ends with the error
        // marker.
        assertTrue(host.exec("Mod: /arcadia_adminpanel profiler").get(1).endsWith("profiler<--[HERE]"));
        assertTrue(host.exec("Mod: /arcadia_adminpanel census").get(1).endsWith("census<--[HERE]"));
        // Opening the performance page through the rail prints nothing for Mod.
        assertEquals(List.of(), rail("Mod", "performance"));
        // Status without tuning: no link to the performance hub, and clicks change nothing.
        List<String> out = rail("Mod", "status");
        assertTrue(out.stream().noneMatch(l -> l.contains("Performance panel")), out.toString());
        // Without tuning rights, the distance row ends with its default and no click hint, and
        // clicking it prints nothing.
        assertTrue(slot(out, slotOf(out, "View distance")).endsWith("Default: 10"), "no tuning hint");
        assertEquals(List.of(), host.exec("click Mod " + slotOf(out, "View distance")));
    }
}
