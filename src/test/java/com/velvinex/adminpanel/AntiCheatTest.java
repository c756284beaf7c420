package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.anticheat.AllowedMods;
import com.velvinex.adminpanel.anticheat.AntiCheatHooks;
import com.velvinex.adminpanel.anticheat.SuspicionLog;
import com.velvinex.adminpanel.util.AdminConfig;
import com.sun.net.httpserver.HttpServer;

import host.Host;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The anticheat through the host: clients' packets in, staff alerts, responses and relay out. */
class AntiCheatTest {

    static Path game;

    @BeforeAll
    static void gameDir() throws Exception {
        game = Files.createTempDirectory("anticheat");
        System.setProperty("host.gameDir", game.toString());
        // The console sends packets far faster than 20 a second, which only the timer check judges.
        AdminConfig.get().anticheatChecks.put("timer", false);
    }

    /** Boots a server with staff member Sam online and the named players past their join grace. */
    private static Host server(String... players) {
        Host host = Host.start();
        host.exec("join Sam op");
        for (String p : players) host.exec("join " + p);
        host.exec("tick 101");
        return host;
    }

    /** {@code n} ticks of one movement packet each, 0.2 blocks east a tick, then what was printed. */
    private static List<String> travel(Host host, String verb, String name, double y, int n) {
        List<String> out = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            out.addAll(host.exec(verb + " " + name + " " + (i * 0.2) + " " + y + " 0"));
            out.addAll(host.exec("tick"));
        }
        return out;
    }

    private static long alerts(List<String> lines, String detection) {
        return lines.stream().filter(l -> l.startsWith("[to Sam]") && l.contains("for " + detection + " (")).count();
    }

    /** F4: flying packets in survival are flagged FLY and staff are told; walking is not. */
    @Test
    void flyingIsFlaggedWalkingIsNot() {
        Host host = server("Fay", "Will");
        List<String> walked = travel(host, "walk", "Will", 64, 140);
        assertTrue(walked.stream().noneMatch(l -> l.contains("flagged")), walked.toString());
        List<String> flown = travel(host, "fly", "Fay", 70, 140);
        assertEquals(1, alerts(flown, "fly"), flown.toString());
        assertTrue(flown.stream().anyMatch(l -> l.startsWith("[to Sam]") && l.contains("ticks airborne")));
        assertTrue(flown.stream().noneMatch(l -> l.startsWith("[to Fay]")));
        host.exec("stop");
    }

    /** F9: the configured response is carried out; "none" writes nothing. */
    @Test
    void responseKinds() {
        AdminConfig.get().anticheatResponses.put("fly", "kick");
        try {
            Host host = server("Kit");
            List<String> out = travel(host, "fly", "Kit", 70, 140);
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[kick Kit]")), out.toString());
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[to Sam]") && l.contains("kick")));
            assertEquals(1, SuspicionLog.forPlayer(uuid("Kit")).size());
            AdminConfig.get().anticheatResponses.put("fly", "none");
            host.exec("join Nia");
            host.exec("tick 101");
            assertEquals(0, alerts(travel(host, "fly", "Nia", 70, 140), "fly"));
            assertEquals(0, SuspicionLog.forPlayer(uuid("Nia")).size());
            host.exec("stop");
        } finally {
            AdminConfig.get().anticheatResponses.remove("fly");
        }
    }

    private static java.util.UUID uuid(String name) {
        return java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** F6: digging out of reach builds FAR_BREAK once per dig (start and stop name one block); near digs do not. */
    @Test
    void farBreak() {
        Host host = server("Dora");
        host.exec("walk Dora 0 64 0");
        List<String> out = new ArrayList<>();
        host.exec("setblock stone 20 64 0");
        for (int i = 0; i < 3; i++) {
            host.exec("setblock dirt 2 64 0");
            out.addAll(host.exec("dig Dora start 2 64 0"));
            host.exec("tick 10");
            out.addAll(host.exec("dig Dora stop 2 64 0"));
            out.addAll(host.exec("dig Dora start 20 64 0"));
            out.addAll(host.exec("dig Dora stop 20 64 0"));
        }
        ServerPlayer dora = host.server().getPlayerList().getPlayerByName("Dora");
        assertTrue(dora.level().getBlockState(new net.minecraft.core.BlockPos(2, 64, 0)).isAir());
        assertEquals(0, alerts(out, "far break"), out.toString());
        for (int i = 0; i < 3; i++) out.addAll(host.exec("dig Dora start 20 64 0"));
        assertEquals(1, alerts(out, "far break"), out.toString());
        host.exec("stop");
    }

    /** F5: hits from out of reach build REACH; hits in reach do not. */
    @Test
    void reach() {
        Host host = server("Rex");
        host.exec("walk Rex 0 64 0");
        host.exec("spawn zombie 2 64 0");
        host.exec("spawn zombie 9 64 0");
        int near = -1, far = -1;
        for (var e : host.server().overworld().getAllEntities()) {
            if (e.getX() == 2) near = e.getId();
            if (e.getX() == 9) far = e.getId();
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 10; i++) out.addAll(host.exec("attack Rex " + near));
        assertEquals(0, alerts(out, "reach"), out.toString());
        for (int i = 0; i < 10; i++) out.addAll(host.exec("attack Rex " + far));
        assertEquals(1, alerts(out, "reach"), out.toString());
        host.exec("stop");
    }

    /** F8 and F12: a cheat client's brand is flagged; a vanilla one is not; an allowed mod is skipped. */
    @Test
    void clientChecksAndAllowedMods() throws Exception {
        Host host = server("Cal", "Van");
        assertEquals(0, alerts(host.exec("brand Van fabric"), "cheat client"));
        assertEquals(1, alerts(host.exec("brand Cal Wurst Client"), "cheat client"));

        ServerPlayer van = host.server().getPlayerList().getPlayerByName("Van");
        assertTrue(AllowedMods.add("Freecam"));
        assertFalse(AllowedMods.add("freecam"));
        assertTrue(Files.readString(game.resolve("config/arcadia/arcadiaadminpanel/config.json")).contains("\"freecam\""));
        AntiCheatHooks.onClientMods(van, List.of("sodium", "freecam"));
        assertEquals(0, SuspicionLog.countFor(van.getUUID()));
        assertTrue(AllowedMods.remove("FREECAM"));
        AntiCheatHooks.onClientMods(van, List.of("sodium", "freecam"));
        assertEquals("cheatmod", SuspicionLog.forPlayer(van.getUUID()).get(0).payload().detection());
        host.exec("stop");
    }

    /** F10: with the bridge's staff chat on, an alert is published to the other servers through the bridge. */
    @Test
    void bridgeRelay() {
        AdminConfig.get().anticheatBridgeStaffChat = true;
        try {
            Host host = server("Ugo");
            List<String> out = host.exec("brand Ugo Meteor");
            assertTrue(out.stream().anyMatch(l -> l.startsWith(
                    "[bridge staff] AntiCheat@server1: [Anti-cheat] [server1] Ugo flagged for cheat client")), out.toString());
            host.exec("stop");
        } finally {
            AdminConfig.get().anticheatBridgeStaffChat = false;
        }
    }

    /** F10: with Discord alerts on, an alert is posted to the configured webhook. */
    @Test
    void discordRelay() throws Exception {
        LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hook", ex -> {
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(204, -1);
            ex.close();
            posts.add(body);
        });
        http.start();
        AdminConfig.Data config = AdminConfig.get();
        config.discordWebhookUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/hook";
        config.anticheatDiscordAlerts = true;
        config.anticheatRelayLanguage = "fr";
        try {
            Host host = server("Zed");
            host.exec("brand Zed Meteor");
            String body = posts.poll(10, TimeUnit.SECONDS);
            assertTrue(body != null && body.contains("Anti-triche") && body.contains("Zed"), String.valueOf(body));
            host.exec("stop");
        } finally {
            config.anticheatDiscordAlerts = false;
            config.discordWebhookUrl = "";
            config.anticheatRelayLanguage = "en";
            http.stop(0);
        }
    }
}
