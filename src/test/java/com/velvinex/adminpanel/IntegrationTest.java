/*
 * Checks the panel's links to other mods and its auto broadcast. Before any test, a shared
 * temporary game directory gets a panel config that turns the broadcast on every minute with two
 * lines, and a LuckPerms users file that denies the open node to one player and grants it to
 * another. Each test starts the host, drives it with console commands, and calls BridgeCompat and
 * AdminPermissions directly. The "host.absent" property names mods the host must treat as missing.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.BridgeCompat;
import com.velvinex.bridge.api.ArcadiaBridgeAPI;

import host.Host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Bridges to other mods (I1, I2, I8) and the auto broadcast (K2), each through its stand-in mod. */
class IntegrationTest {

    static Path game;

    @BeforeAll
    static void gameDir() throws Exception {
        game = Files.createTempDirectory("integration");
        System.setProperty("host.gameDir", game.toString());
        // AzLink's once-a-minute player list would print on the auto broadcast's ticks.
        System.setProperty("host.absent", "azlink");
        Path config = game.resolve("config/arcadia/arcadiaadminpanel/config.json");
        Files.createDirectories(config.getParent());
        // With a one-minute interval the first line goes out on tick 1200 and the two lines then
        // take turns; the "&6" and "&l" codes do not reach the player, who sees "Vote now".
        Files.writeString(config, "{\"autoBroadcastEnabled\": true, \"autoBroadcastIntervalMinutes\": 1,"
                + " \"autoBroadcastMessages\": [\"&6Vote &lnow\", \"Read the rules\"]}");
        Files.createDirectories(game.resolve("config/luckperms"));
        // Keys are built by uuid, so they must equal the UUIDs of the players later joined as
        // Carol and Erin for these overrides to apply.
        Files.writeString(game.resolve("config/luckperms/users.json"), "{\"" + uuid("Carol")
                + "\": {\"permissions\": {\"arcadiaadminpanel.open\": false}}, \"" + uuid("Erin")
                + "\": {\"permissions\": {\"arcadiaadminpanel.open\": true}}}");
    }

    private static UUID uuid(String name) {
        // A type 3, MD5-based UUID of "OfflinePlayer:" plus the name, the form Minecraft uses for
        // offline-mode players; the same name always gives the same UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void autoBroadcastSendsNextLineOnSchedule() {
        Host host = Host.start();
        host.exec("join Alice");
        // Tick 1199 is one short of the first broadcast; the next single tick reaches 1200. Each
        // further 1200 ticks sends the next line, wrapping back to the first after the second.
        assertEquals(List.of(), host.exec("tick 1199"));
        assertEquals(List.of("[to Alice] Vote now"), host.exec("tick"));
        assertEquals(List.of("[to Alice] Read the rules"), host.exec("tick 1200"));
        assertEquals(List.of("[to Alice] Vote now"), host.exec("tick 1200"));
        host.exec("stop");
    }

    @Test
    void bridgedMuteAndBanAppliedReadAndLifted() throws InterruptedException {
        Host host = Host.start();
        UUID bob = uuid("Bob");
        // The mute passes 60_000 as its length; the ban below passes 0, and loadActiveBans later
        // reports that ban with an expiresAt of 0.
        assertTrue(BridgeCompat.apply(BridgeCompat.Kind.MUTE, bob, "Bob", "spam", "Alice", 60_000));
        assertTrue(ArcadiaBridgeAPI.isMuted(bob));
        assertTrue(BridgeCompat.isMuted(bob));
        assertTrue(BridgeCompat.apply(BridgeCompat.Kind.BAN, bob, "Bob", "grief", "Alice", 0));
        assertTrue(BridgeCompat.isBanned(bob));
        List<BridgeCompat.ActiveBan> bans = new ArrayList<>();
        BridgeCompat.loadActiveBans(host.server(), bans::addAll);
        // The bridge reads on another thread; its answer reaches the server thread on a later tick.
        for (int i = 0; i < 250 && bans.isEmpty(); i++) {
            Thread.sleep(20);
            host.exec("tick");
        }
        assertEquals(1, bans.size());
        assertEquals("grief", bans.get(0).reason());
        assertEquals(0L, bans.get(0).expiresAt());

        // Lifting the mute leaves the ban in place, and a warning cannot be revoked, so that call
        // returns false.
        assertTrue(BridgeCompat.revoke(BridgeCompat.Kind.MUTE, bob, "Bob", "Alice"));
        assertFalse(BridgeCompat.isMuted(bob));
        assertTrue(BridgeCompat.isBanned(bob));
        assertFalse(BridgeCompat.revoke(BridgeCompat.Kind.WARN, bob, "Bob", "Alice"));

        // Absent: the compat answers nothing and routes nothing.
        System.setProperty("host.absent", "arcadiabridge");
        try {
            assertFalse(BridgeCompat.isInstalled());
            assertFalse(BridgeCompat.isBanned(bob));
            // The refused mute is confirmed as absent through the bridge API itself, not only
            // through the compat.
            assertFalse(BridgeCompat.apply(BridgeCompat.Kind.MUTE, uuid("Dan"), "Dan", "x", "Alice", 0));
            assertFalse(ArcadiaBridgeAPI.isMuted(uuid("Dan")));
        } finally {
            System.clearProperty("host.absent");
        }
        host.exec("stop");
    }

    @Test
    void luckPermsNodeOverridesOperatorAndGrantsNonStaff() {
        Host host = Host.start();
        host.exec("join Carol op");
        host.exec("join Dave op");
        host.exec("join Erin");
        host.exec("join Fay");
        // An explicit node decides in both directions: Carol is an operator yet denied, and Erin
        // is not one yet granted; Dave and Fay have no node and fall back to operator status.
        assertFalse(AdminPermissions.OPEN.check(player(host, "Carol")));
        assertTrue(AdminPermissions.OPEN.check(player(host, "Dave")));
        assertTrue(AdminPermissions.OPEN.check(player(host, "Erin")));
        assertFalse(AdminPermissions.OPEN.check(player(host, "Fay")));
        host.exec("stop");
    }

    private static ServerPlayer player(Host host, String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }
}
