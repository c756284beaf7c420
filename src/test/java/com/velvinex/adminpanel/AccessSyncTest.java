/*
 * Starts a throwaway MariaDB on a free loopback port, writes config files that point the mod at
 * it, then checks that whitelist and operator entries flow both ways between two servers of the
 * group "survival". Alpha runs in the host and syncs through AccessSync.requestSync and ticks;
 * beta is a bare server whose passes are run by hand through pass. The test first pushes alpha's
 * entries to beta, then beta's removal and level change back to alpha, where the unlisted Alice is
 * kicked.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.util.AccessSync;

import host.Host;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.server.players.UserWhiteListEntry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * K1: whitelist and operator sync between two servers through a real MariaDB server, which the
 * test starts itself from Debian's mariadb-server package on a loopback port.
 */
class AccessSyncTest {

    /**
     * Shared by the host, the config files below and beta's own directory.
     */
    static Path game;
    static Process mariadb;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        game = Files.createTempDirectory("accesssync");
        // Points the host at the temporary game directory, where the config files below are
        // written.
        System.setProperty("host.gameDir", game.toString());
        assertTrue(new File("/usr/sbin/mariadbd").exists(), "needs Debian's mariadb-server package");
        Path data = game.resolve("mariadb");
        // Creates a fresh data directory; run fails the setup when the tool exits non-zero.
        run("mariadb-install-db", "--user=root", "--datadir=" + data, "--auth-root-authentication-method=normal",
                "--skip-test-db");
        int port;
        // Port 0 asks the system for a free port; the socket is closed so mariadbd can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // --skip-grant-tables lets root connect with an empty password, and --no-defaults ignores
        // any option files on the machine.
        mariadb = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--user=root", "--datadir=" + data,
                "--port=" + port, "--bind-address=127.0.0.1", "--socket=" + data.resolve("sock"),
                "--skip-grant-tables").redirectErrorStream(true).redirectOutput(game.resolve("mariadb.log").toFile()).start();
        // No database in the URL yet, because "arcadia" is created inside the wait below.
        url = "jdbc:mariadb://127.0.0.1:" + port + "/";
        // Polls until mariadbd accepts connections; nothing needs doing between tries, so the step
        // is empty.
        waitFor(() -> {
            try (Connection c = DriverManager.getConnection(url, "root", "")) {
                c.createStatement().execute("CREATE DATABASE IF NOT EXISTS arcadia");
                return true;
            } catch (Exception e) {
                return false;
            }
        }, () -> { });
        url += "arcadia";
        Files.createDirectories(game.resolve("config/arcadia/arcadiaadminpanel"));
        // The same port as mariadbd, the server id "alpha" that rows() counts, and both syncs
        // enabled for the group that pass also uses.
        Files.writeString(game.resolve("config/arcadia/database.json"),
                "{\"enabled\": true, \"host\": \"127.0.0.1\", \"port\": " + port + ", \"database\": \"arcadia\"}");
        Files.writeString(game.resolve("config/arcadia/server.json"), "{\"serverId\": \"alpha\"}");
        Files.writeString(game.resolve("config/arcadia/arcadiaadminpanel/config.json"),
                "{\"accessSyncWhitelist\": true, \"accessSyncOps\": true, \"accessSyncGroup\": \"survival\"}");
    }

    @AfterAll
    static void stopDatabase() {
        if (mariadb != null) mariadb.destroy();
    }

    @Test
    void twoServersConverge() throws Exception {
        Host host = Host.start();
        MinecraftServer alpha = host.server();
        // The second server of the group: its sync passes are driven here with AccessSync's own
        // snapshot, exchange and apply, since the host runs one server at a time.
        MinecraftServer beta = new MinecraftServer(Files.createDirectories(game.resolve("beta")));
        // Built like an offline-mode player's id, so it should match the Alice who joins below.
        NameAndId alice = new NameAndId(UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes()), "Alice");
        NameAndId bob = new NameAndId(UUID.randomUUID(), "Bob");

        alpha.getPlayerList().setUsingWhiteList(true);
        alpha.getPlayerList().getWhiteList().add(new UserWhiteListEntry(alice));
        alpha.getPlayerList().getOps().add(new ServerOpListEntry(bob,
                LevelBasedPermissionSet.forLevel(PermissionLevel.byId(3)), true));
        // Alice is online so that the later whitelist removal has someone to kick.
        host.exec("join Alice");
        AccessSync.requestSync();
        List<String> out = new ArrayList<>();
        // Ticks alpha until it has written its two entries, Alice's whitelist entry and Bob's
        // operator entry.
        waitFor(() -> rows() == 2, () -> out.addAll(host.exec("tick")));

        // Beta's previous snapshot, carried from one pass to the next; null on the first pass.
        AccessSync.Snapshot[] betaPrevious = {null};
        pass(beta, betaPrevious);
        assertTrue(beta.getPlayerList().getWhiteList().isWhiteListed(alice));
        ServerOpListEntry op = beta.getPlayerList().getOps().get(bob);
        assertNotNull(op);
        assertEquals(3, op.permissions().level().id());
        assertTrue(op.getBypassesPlayerLimit());
        // Shows that apply also saves the operator list to disk, not only into memory.
        assertTrue(Files.readString(game.resolve("beta/ops.json")).contains("Bob"));

        // A removal and a level change on beta reach alpha; Alice, no longer listed, is kicked.
        beta.getPlayerList().getWhiteList().remove(alice);
        // Adding Bob again at level 2 replaces his level-3 entry.
        beta.getPlayerList().getOps().add(new ServerOpListEntry(bob,
                LevelBasedPermissionSet.forLevel(PermissionLevel.byId(2)), true));
        pass(beta, betaPrevious);
        // Beta's pass has stored the changes in the database; alpha's next sync picks them up.
        AccessSync.requestSync();
        waitFor(() -> !alpha.getPlayerList().getWhiteList().isWhiteListed(alice)
                && alpha.getPlayerList().getOps().get(bob).permissions().level().id() == 2,
                () -> out.addAll(host.exec("tick")));
        assertTrue(out.contains("[kick Alice] You are not white-listed on this server!"), out.toString());
        assertEquals(0, alpha.getPlayerList().getPlayerCount());
        host.exec("stop");
    }

    /**
     * Takes a snapshot of the server, exchanges it with the database against the previous one,
     * applies the resulting changes, and keeps plan.expected() as the baseline for the next pass.
     */
    private static void pass(MinecraftServer server, AccessSync.Snapshot[] previous) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "root", "")) {
            AccessSync.Plan plan = AccessSync.exchange(c, "survival", "beta", AccessSync.snapshot(server),
                    previous[0], true, true);
            AccessSync.apply(server, plan.apply());
            previous[0] = plan.expected();
        }
    }

    private static int rows() {
        try (Connection c = DriverManager.getConnection(url, "root", "")) {
            var rs = c.createStatement().executeQuery(
                    "SELECT COUNT(*) FROM arcadia_admin_access WHERE grp = 'survival' AND server_id = 'alpha'");
            rs.next();
            return rs.getInt(1);
        } catch (Exception e) {
            // -1 never equals 2, so waitFor just keeps polling while the table is missing.
            return -1;
        }
    }

    private static void waitFor(BooleanSupplier done, Runnable step) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 seconds, before the last check fails the test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            step.run();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
    }
}
