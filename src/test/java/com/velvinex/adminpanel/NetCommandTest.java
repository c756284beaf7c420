package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.network.C2SStaffKey;
import com.velvinex.adminpanel.network.S2CFreezeState;
import com.velvinex.adminpanel.platform.PanelEventBus;
import com.velvinex.adminpanel.platform.event.CommandEvent;

import com.mojang.brigadier.suggestion.Suggestion;

import host.Host;
import host.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Commands through the host's console and payloads between the server and the local client. */
class NetCommandTest {

    static Host host;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("host.gameDir", Files.createTempDirectory("netcommand").toString());
        host = Host.start();
        host.exec("join Alice op");
        host.exec("join Bob");
    }

    /** B1: the root opens the panel for staff, is unknown to others, and is player-only at the console. */
    @Test
    void rootCommandGateAndConsole() {
        List<String> alice = host.exec("Alice: /arcadia_adminpanel");
        assertTrue(alice.get(0).startsWith("[menu Alice]"), alice.toString());
        assertEquals(List.of("[to Bob] Unknown or incomplete command, see below for error",
                "[to Bob] arcadia_adminpanel<--[HERE]"), host.exec("Bob: /arcadia_adminpanel"));
        assertEquals(List.of("[console] [Arcadia] This command can only be run by a player."), host.exec("/arcadia_adminpanel"));
        assertEquals(List.of("[console] [Arcadia] Unknown player."), host.exec("/arcadia_adminpanel history Nobody"));
    }

    /** B2: /ap redirects to the root for staff only; arguments out of range are refused as the game does. */
    @Test
    void apAliasAndArgumentErrors() {
        assertTrue(host.exec("Alice: /ap").get(0).startsWith("[menu Alice]"));
        assertEquals("[to Bob] ap<--[HERE]", host.exec("Bob: /ap").get(1));
        assertEquals(List.of("[console] Integer must not be more than 600, found 601", "[console] ...eanground 601<--[HERE]"),
                host.exec("/ap cleanground 601"));
    }

    /** B9, B10, B11: read-outs at the console. */
    @Test
    void whoisStaffStatsAndSpark() {
        List<String> whois = host.exec("/arcadia_adminpanel whois Bob");
        assertEquals(3, whois.size(), whois.toString());
        assertTrue(whois.get(0).contains("Bob") && whois.get(0).contains("online"));
        assertTrue(whois.get(2).contains("Sanctions: §f0"));
        assertEquals("[console] [Arcadia] Staff activity over the last 7 day(s)", host.exec("/arcadia_adminpanel staffstats").get(0));
        assertEquals(List.of("[console] [Arcadia] Spark is not installed."), host.exec("/arcadia_adminpanel sparkprofile"));
    }

    /** B12: a player reports another; staff are alerted; an absent target is refused. */
    @Test
    void reportCommand() {
        assertEquals(List.of("[to Alice] [Arcadia] Bob reported Alice: griefing here",
                "[to Bob] [Arcadia] Your report has been sent to the staff."), host.exec("Bob: /report Alice griefing here"));
        assertEquals(List.of("[to Bob] [Arcadia] That player is not online."), host.exec("Bob: /report Nobody bad"));
    }

    /** B7 and B8: maintenance kicks non-staff and tells the other operators; a clean-up sweeps on the next tick. */
    @Test
    void maintenanceAndCleanGround() {
        assertEquals(List.of("[kick Bob] Back soon", "[console] [Arcadia] Maintenance mode enabled: 1 player(s) kicked.",
                "[to Alice] [Server: [Arcadia] Maintenance mode enabled: 1 player(s) kicked.]"), host.exec("/ap maintenance on Back soon"));
        host.exec("/ap maintenance off");
        host.exec("join Bob");
        assertEquals(List.of(), host.exec("Alice: /ap cleanground 0"));
        assertEquals(List.of("[to Alice] [Arcadia] 0 item(s) removed from the ground.",
                "[to Bob] [Arcadia] 0 item(s) removed from the ground."), host.exec("tick"));
    }

    /** B16: completion offers the online players to staff, and nothing of a root the source may not use. */
    @Test
    void suggestions() {
        assertEquals(List.of("Alice", "Bob"), complete("Alice", "ap history "));
        assertEquals(List.of("whois"), complete("Alice", "arcadia_adminpanel wh"));
        assertEquals(List.of(), complete("Bob", "arcadia_adminpanel wh"));
    }

    private static List<String> complete(String player, String line) {
        var dispatcher = host.server().getCommands().getDispatcher();
        var source = host.server().getPlayerList().getPlayerByName(player).createCommandSourceStack();
        return dispatcher.getCompletionSuggestions(dispatcher.parse(line, source)).join().getList().stream()
                .map(Suggestion::getText).toList();
    }

    /** A5: a cancelled CommandEvent stops the command before it runs. */
    @Test
    void commandEventVeto() {
        List<String> seen = new ArrayList<>();
        PanelEventBus.BUS.addListener(CommandEvent.class, e -> {
            String line = e.getParseResults().getReader().getString();
            seen.add(line);
            if (line.endsWith("Vetoed")) e.setCanceled(true);
        });
        assertEquals(List.of(), host.exec("/arcadia_adminpanel history Vetoed"));
        assertEquals(List.of("arcadia_adminpanel history Vetoed"), seen);
    }

    /** A10: a payload reaches only the local client, written and read back through its codec. */
    @Test
    void payloadRoundTripToLocalClient() {
        List<S2CFreezeState> received = new ArrayList<>();
        var previous = ClientPlayNetworking.unregisterGlobalReceiver(S2CFreezeState.TYPE.id());
        try {
            ClientPlayNetworking.registerGlobalReceiver(S2CFreezeState.TYPE, (p, ctx) -> received.add(p));
            ServerPlayer alice = host.server().getPlayerList().getPlayerByName("Alice");
            ServerPlayer bob = host.server().getPlayerList().getPlayerByName("Bob");
            assertTrue(ServerPlayNetworking.canSend(alice, S2CFreezeState.TYPE));
            assertFalse(ServerPlayNetworking.canSend(bob, S2CFreezeState.TYPE));
            S2CFreezeState sent = new S2CFreezeState(true);
            ServerPlayNetworking.send(alice, sent);
            ServerPlayNetworking.send(bob, new S2CFreezeState(false));
            assertEquals(List.of(sent), received);
            assertNotSame(sent, received.get(0));
        } finally {
            ClientPlayNetworking.unregisterGlobalReceiver(S2CFreezeState.TYPE.id());
            if (previous != null) restore(previous);
        }
    }

    /** A10: a payload the local client sends reaches the server receiver and its handle() as that player. */
    @Test
    void clientPayloadReachesHandle() {
        assertTrue(ClientPlayNetworking.canSend(C2SStaffKey.TYPE));
        Out.drain();
        ClientPlayNetworking.send(new C2SStaffKey("silent"));
        assertEquals(List.of("[to Alice] [Arcadia] Silent mode on."), Out.drain());
    }

    @SuppressWarnings("unchecked")
    private static void restore(ClientPlayNetworking.PlayPayloadHandler<?> handler) {
        ClientPlayNetworking.registerGlobalReceiver(S2CFreezeState.TYPE,
                (ClientPlayNetworking.PlayPayloadHandler<S2CFreezeState>) handler);
    }
}
