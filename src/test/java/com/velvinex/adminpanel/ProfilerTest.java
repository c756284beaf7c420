/*
 * Drives the tick profiler through a started host in a fixed order, so each test leans on the
 * shared state left by the ones before it. Boot writes one saved run to disk before the host
 * starts, then spawns ticking mobs and block entities plus a chest. Later tests start runs, wait
 * for results published off the main thread, and check the archive, the overlay packets, the
 * automatic schedule and per-team costs. The host, the profiler's last result, the history list
 * and the config object are all static and shared; for example, test 3 counts four archived runs:
 * the boot run, the two runs of test 2 and its own.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.AutoProfiler;
import com.velvinex.adminpanel.util.ClaimIndex;
import com.velvinex.adminpanel.network.S2CProfilerOverlay;
import com.velvinex.adminpanel.util.ProfilerHistory;
import com.velvinex.adminpanel.util.ProfilerOverlay;
import com.velvinex.adminpanel.util.TeamLoads;
import com.velvinex.adminpanel.util.TickProfiler;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import host.Host;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The tick profiler: runs, the archive, the auto profiler and loads by claim owner, through the host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProfilerTest {

    static Path game;
    static Host host;
    /**
     * One hour (3,600,000 ms) before class load; it is the saved run's finish time and file-name
     * suffix, and being older than any run made here it sorts last in the newest-first archive.
     */
    static final long EARLIER = System.currentTimeMillis() - 3_600_000L;

    @BeforeAll
    static void boot() throws Exception {
        // The property is set before Host.start() below, so the run written here lies under the
        // directory the host boots from.
        game = Files.createTempDirectory("profiler");
        System.setProperty("host.gameDir", game.toString());
        // A run saved by an earlier server session, waiting on disk before boot.
        Path dir = game.resolve("config/arcadia/arcadiaadminpanel/profiler");
        Files.createDirectories(dir);
        // The only mod line of the saved run, id minecraft; test 3 reads its 12.5 cost back after
        // reopening the file.
        TickProfiler.Line mod = new TickProfiler.Line("minecraft", "Minecraft", "minecraft", 12.5, 4, null, 0, 0, 0);
        // Started by "Earlier", which test 1 checks; every list but the mods is empty.
        TickProfiler.Result saved = new TickProfiler.Result(EARLIER, "Earlier", 20, 1, 400, 3.2, 12.5,
                List.of(mod), List.of(), List.of(), List.of(), List.of(), List.of());
        // try-with-resources closes the stream, so the whole run is on disk before the host starts
        // and looks for it.
        try (OutputStream out = Files.newOutputStream(dir.resolve("profile-" + EARLIER + ".dat"))) {
            ProfilerHistory.write(saved, out);
        }
        host = Host.start();
        // Alice is an operator; later tests address warnings and overlay packets to her.
        host.exec("join Alice op");
        // Three zombies at 20,64,20 fall in chunk 20>>4 = 1, 1; the cow at -20,64,40 in chunk -2,
        // 2; the furnace and hopper at 100/101 in chunk 6, 6, which gives the chunk counts test 2
        // asserts.
        host.exec("spawn zombie 20 64 20 3");
        host.exec("spawn cow -20 64 40");
        host.exec("blockentity furnace 100 64 100");
        host.exec("blockentity hopper 101 64 100");
        // The chest sits in chunk 0, 0 and is expected never to appear in a result.
        host.exec("blockentity chest 5 64 5");
    }

    /** Ticks (with a short pause, letting background work land) until the condition holds. */
    static List<String> await(BooleanSupplier done) throws InterruptedException {
        // Every line printed by the ticks, so callers can search messages sent while waiting.
        List<String> out = new ArrayList<>();
        long until = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            // The condition is checked before each tick, so one already true returns an empty
            // list; past 15 s the assertion fails instead of looping forever.
            assertTrue(System.currentTimeMillis() < until, "timed out");
            // Ticking lets main-thread callbacks run; the 10 ms sleep gives background threads
            // time to finish.
            out.addAll(host.exec("tick"));
            Thread.sleep(10);
        }
        return out;
    }

    /** A run as the profiler menu starts one, stopped after {@code ticks} ticks. */
    static TickProfiler.Result run(int seconds, int every, int ticks) throws InterruptedException {
        ServerPlayer alice = host.server().getPlayerList().getPlayerByName("Alice");
        // Kept to compare by reference: any newly published result counts, even one equal in
        // content.
        TickProfiler.Result before = TickProfiler.lastResult();
        assertTrue(TickProfiler.start(host.server(), seconds, every, "Alice", alice.getUUID()));
        // A second start while the first is active must return false.
        assertFalse(TickProfiler.start(host.server(), seconds, every, "Alice", alice.getUUID()), "one run at a time");
        host.exec("tick " + ticks);
        // Stops well before the requested seconds end, so the run covers exactly the ticks above.
        TickProfiler.stop(host.server());
        // The result is published after stop returns, so the test waits for the reference to
        // change.
        await(() -> TickProfiler.lastResult() != before);
        return TickProfiler.lastResult();
    }

    static TickProfiler.Line line(List<TickProfiler.Line> lines, String id) {
        // Null when no line has the id, which lets tests assert that something was not measured.
        return lines.stream().filter(l -> l.id().equals(id)).findFirst().orElse(null);
    }

    @Test
    @Order(1)
    void savedRunIsAdoptedAtBootAndListed() throws Exception {
        // Adopting the saved run happens after boot, hence the wait.
        await(() -> TickProfiler.lastResult() != null);
        assertEquals("Earlier", TickProfiler.lastResult().startedBy());
        // No run has been made yet, so the saved run is the first archive entry.
        assertEquals(EARLIER, ProfilerHistory.entries().get(0).finishedAt());
    }

    @Test
    @Order(2)
    void fullAndLightRunsCostEveryTickingObject() throws Exception {
        TickProfiler.Result full = run(20, 1, 10);
        // Sampling every tick, all 10 ticks are measured.
        assertEquals(10, full.measuredTicks());
        assertEquals("Minecraft", line(full.mods(), "minecraft").label());
        assertEquals(3, line(full.types(), "minecraft:zombie").count());
        assertEquals("B minecraft", line(full.types(), "minecraft:furnace").detail());
        // A chest does not tick, so it is never measured.
        assertEquals(null, line(full.types(), "minecraft:chest"));
        TickProfiler.Line zombie = full.instances().stream().filter(l -> l.id().equals("minecraft:zombie")).findFirst().orElseThrow();
        assertEquals("minecraft:overworld", zombie.dimension());
        assertEquals(20, zombie.x());
        // Chunk ids read dimension|chunkX|chunkZ; the counts follow from the spawns in boot.
        assertEquals(3, line(full.chunks(), "minecraft:overworld|1|1").count());
        assertEquals(2, line(full.chunks(), "minecraft:overworld|6|6").count());
        assertEquals(1, line(full.chunks(), "minecraft:overworld|-2|2").count());
        assertEquals(10, line(full.dimensions(), "minecraft:the_nether").count());
        assertTrue(full.points().stream().allMatch(p -> p.micros() > 0));

        // Sampling every 4th tick over 12 ticks measures 12 / 4 = 3 ticks, as the next lines
        // assert.
        TickProfiler.Result light = run(60, 4, 12);
        assertEquals(4, light.sampleEvery());
        assertEquals(3, light.measuredTicks());
        assertEquals(3, line(light.dimensions(), "minecraft:overworld").count());
    }

    @Test
    @Order(3)
    void runsAreArchivedNewestFirstAndReopened() throws Exception {
        TickProfiler.Result latest = run(20, 1, 2);
        // Saved on the background thread right after the result is published.
        await(() -> ProfilerHistory.entries().get(0).finishedAt() == latest.finishedAt());
        List<ProfilerHistory.Entry> entries = ProfilerHistory.entries();
        // Boot run, full run, light run and this run: four.
        assertEquals(4, entries.size());
        assertEquals(EARLIER, entries.get(entries.size() - 1).finishedAt());
        assertTrue(Files.exists(ProfilerHistory.dir().resolve(entries.get(0).file())));

        AtomicReference<TickProfiler.Result> opened = new AtomicReference<>();
        // load reads the file off the main thread and hands the result to the callback.
        ProfilerHistory.load(host.server(), EARLIER, opened::set);
        await(() -> opened.get() != null);
        assertEquals("Earlier", opened.get().startedBy());
        assertEquals(12.5, line(opened.get().mods(), "minecraft").micros());
    }

    @Test
    @Order(4)
    void overlaySendsCostlyPointsNearThePlayerAndFollowsMoves() throws Exception {
        run(20, 1, 3);
        ServerPlayer alice = host.server().getPlayerList().getPlayerByName("Alice");
        // What the local client receives (its renderer's receiver is set aside for the test).
        List<S2CProfilerOverlay> received = new ArrayList<>();
        ClientPlayNetworking.unregisterGlobalReceiver(S2CProfilerOverlay.TYPE.id());
        ClientPlayNetworking.registerGlobalReceiver(S2CProfilerOverlay.TYPE, (payload, context) -> received.add(payload));
        // Turning on returns true and sends a payload at once, read as the list's last element.
        assertTrue(ProfilerOverlay.toggle(alice));
        S2CProfilerOverlay first = received.get(received.size() - 1);
        assertTrue(first.on());
        // Zombies 28 blocks away are live entities; the furnace 140 blocks away is out of range.
        assertTrue(first.entries().stream().anyMatch(e -> e.type().equals("minecraft:zombie") && e.entityId() >= 0));
        assertFalse(first.entries().stream().anyMatch(e -> e.type().equals("minecraft:furnace")));

        host.exec("move Alice 90 64 90");
        host.exec("tick 20");
        S2CProfilerOverlay moved = received.get(received.size() - 1);
        // A new payload object must have arrived within the 20 ticks after the move.
        assertTrue(moved != first && moved.entries().stream().anyMatch(e -> e.type().equals("minecraft:furnace")));
        // Toggling again returns false and sends a payload with on false.
        assertFalse(ProfilerOverlay.toggle(alice));
        assertFalse(received.get(received.size() - 1).on());
    }

    @Test
    @Order(5)
    void autoProfilerRunsOnItsOwnAndWarnsPerformanceStaff() throws Exception {
        AdminConfig.Data cfg = AdminConfig.get();
        // The shared config object is changed in place; the tiny alert threshold makes any
        // measured run worth a warning, and one online player meets the minimum.
        cfg.autoProfilerEnabled = true;
        cfg.autoProfilerMinPlayers = 1;
        cfg.autoProfilerSeconds = 5;
        cfg.autoProfilerAlertMspt = 0.0001;
        cfg.autoProfilerIntervalMinutes = 2;
        // These ticks let the auto profiler make its first check.
        host.exec("tick 20");
        // The first check schedules the next run one interval ahead, never less than five minutes.
        assertEquals(AutoProfiler.MIN_INTERVAL_MINUTES, AutoProfiler.minutesUntilNext());

        // The due run, as the schedule starts it: it ends by itself after its five seconds.
        assertTrue(AutoProfiler.start(host.server(), cfg, System.currentTimeMillis()));
        // Waits until the run has ended by itself and its result names the auto profiler as
        // starter.
        List<String> out = await(() -> !TickProfiler.isRunning() && TickProfiler.lastResult() != null
                && AutoProfiler.WHO.equals(TickProfiler.lastResult().startedBy()));
        // Extra ticks give the warning time to reach Alice.
        out.addAll(host.exec("tick 40"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[to Alice]") && l.contains("Automatic tick profile")), out.toString());
        assertTrue(TickProfiler.lastResult().seconds() >= 5);
        assertFalse(AutoProfiler.worthAlert(TickProfiler.lastResult(), 0), "a zero threshold never alerts");
        // Switched off so later ticks in this class start no automatic runs.
        cfg.autoProfilerEnabled = false;
    }

    @Test
    @Order(6)
    void chunkCostsAreSummedPerClaimingTeam() throws Exception {
        // A random team id, used as both team key and claim file name.
        UUID party = UUID.randomUUID();
        TeamManager.get().createTeam(Team.Kind.PARTY, party, "Builders");
        // FTB Chunks' save of the party's claims: the zombies' chunk and the machines' chunk.
        Path claims = host.server().getWorldPath(new net.minecraft.world.level.storage.LevelResource("ftbchunks"));
        Files.createDirectories(claims);
        // Claims the chunks 1,1 and 6,6, where the three zombies and the furnace and hopper stand.
        Files.writeString(claims.resolve(party + ".snbt"),
                "{\n\tchunks: {\n\t\t\"minecraft:overworld\": [\n\t\t\t{ x: 1, z: 1, time: 1700000000000L }\n"
                        + "\t\t\t{ x: 6, z: 6, time: 1700000000000L }\n\t\t]\n\t}\n}\n");
        // The run is made after the claims are written.
        TickProfiler.Result result = run(20, 1, 5);

        AtomicReference<Boolean> ready = new AtomicReference<>(false);
        // The first call starts building the claim index and runs the callback when ready; the
        // second call, made afterwards, returns the built snapshot.
        ClaimIndex.snapshot(host.server(), () -> ready.set(true));
        await(ready::get);
        ClaimIndex.Snapshot snapshot = ClaimIndex.snapshot(host.server(), null);
        // The label given here becomes the name of the load under TeamLoads.UNCLAIMED.
        List<TeamLoads.Load> loads = TeamLoads.of(result, snapshot, "Unclaimed");
        TeamLoads.Load builders = loads.stream().filter(l -> l.key().equals(party.toString())).findFirst().orElseThrow();
        assertEquals("Builders", builders.name());
        assertEquals(2, builders.chunks());
        // Three zombies plus furnace and hopper make five ticking objects in the two claimed
        // chunks.
        assertEquals(5, builders.objects());
        double sum = 0;
        for (TickProfiler.Line l : TeamLoads.chunksOf(result, snapshot, party.toString())) sum += l.micros();
        // The team's cost must equal the sum of its chunk lines, within 1e-3.
        assertEquals(sum, builders.micros(), 1e-3);
        assertEquals("Unclaimed", loads.stream().filter(l -> l.key().equals(TeamLoads.UNCLAIMED)).findFirst().orElseThrow().name());
    }
}
