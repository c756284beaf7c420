/*
 * Starts a host server, registers listeners on the panel event bus, and drives a join, ticks, chat
 * and a leave through console commands to check the order in which the bus saw them. A second test
 * sets a client's language and checks that the panel title and its Back button come back
 * translated. Both tests share the temporary game directory set once before any test runs, and
 * each ends with "stop".
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.platform.CurrentServer;
import com.velvinex.adminpanel.platform.PanelEventBus;
import com.velvinex.adminpanel.platform.event.PlayerEvent;
import com.velvinex.adminpanel.platform.event.ServerChatEvent;
import com.velvinex.adminpanel.platform.event.ServerTickEvent;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start: lifecycle and the event bridge, through the host's console. */
class FoundationTest {

    static Path game;

    @BeforeAll
    static void gameDir() throws Exception {
        game = Files.createTempDirectory("foundation");
        // The host reads this property when it starts, so it is set before either test calls
        // Host.start.
        System.setProperty("host.gameDir", game.toString());
    }

    @Test
    void lifecycleAndBridge() {
        Host host = Host.start();
        // The running server is published globally between start and stop; the last assertion of
        // this test checks that stop clears it again.
        assertSame(host.server(), CurrentServer.get());
        List<String> seen = new ArrayList<>();
        PanelEventBus.BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, e -> seen.add("in " + e.getEntity().getName().getString()));
        PanelEventBus.BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, e -> seen.add("out " + e.getEntity().getName().getString()));
        PanelEventBus.BUS.addListener(ServerTickEvent.Post.class, e -> seen.add("tick"));
        PanelEventBus.BUS.addListener(ServerChatEvent.class, e -> {
            seen.add("chat " + e.getRawText());
            // Canceling the chat event is why the "forbidden word" line prints nothing below,
            // while this listener has still recorded it.
            if (e.getRawText().contains("forbidden")) e.setCanceled(true);
        });
        host.exec("join Alice");
        host.exec("tick 2");
        assertEquals(List.of("[to Alice] <Alice> hi"), host.exec("Alice: hi"));
        assertEquals(List.of(), host.exec("Alice: forbidden word"));
        host.exec("leave Alice");
        // One entry per event in firing order: "tick 2" yields two Post ticks, and the canceled
        // chat is listed like any other.
        assertEquals(List.of("in Alice", "tick", "tick", "chat hi", "chat forbidden word", "out Alice"), seen);
        host.exec("stop");
        assertNull(CurrentServer.get());
    }

    /** K6: a client that reports French reads the panel in French. */
    @Test
    void clientLanguage() {
        Host host = Host.start();
        host.exec("join Admin op");
        host.exec("lang Admin fr_fr");
        assertEquals("[menu Admin] Trouver un objet", host.exec("Admin: /arcadia_adminpanel finditem").get(0));
        assertTrue(host.exec("screen").stream().anyMatch(l -> l.endsWith("← Retour")));
        host.exec("stop");
    }
}
