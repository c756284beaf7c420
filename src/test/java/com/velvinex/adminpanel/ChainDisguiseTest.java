/*
 * Exercises chains, disguises, skin lookup and name-tag records on a server booted through Host,
 * checking both the server-side managers and the client-side mirrors (ClientChainState,
 * ClientDisguiseState, ClientNameTagState) that the packets fill. Each test starts and stops its
 * own server, but all of them share one temporary game directory. That shared directory is why the
 * chains file written when one server stops is what the next Host.start in the same test reads
 * back. ChainManager and DisguiseManager are reached through getInstance rather than built per
 * test. The skin test points the server at a local HTTP service through system properties and
 * clears them in a finally block.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.client.ClientChainState;
import com.velvinex.adminpanel.client.ClientDisguiseState;
import com.velvinex.adminpanel.client.ClientNameTagState;
import com.velvinex.adminpanel.network.S2CNameTagSync;
import com.velvinex.adminpanel.util.ChainManager;
import com.velvinex.adminpanel.util.DisguiseManager;
import com.velvinex.adminpanel.util.NameTagEffect;
import com.velvinex.adminpanel.util.NameTagStyle;
import com.velvinex.adminpanel.util.SkinLookup;
import com.sun.net.httpserver.HttpServer;

import host.Host;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Chains (H7, H8), disguises (H5) and name-tag records (H6), server side, through the host. */
class ChainDisguiseTest {

    /**
     * Kept so the persistence test can read and edit the chains file under this directory.
     */
    static Path game;

    /**
     * Runs once, before any Host.start in the class, so every server boots on the same directory.
     */
    @BeforeAll
    static void gameDir() throws Exception {
        game = Files.createTempDirectory("chain");
        System.setProperty("host.gameDir", game.toString());
    }

    /**
     * Looks the player up by name on the running server; PlayerList.getPlayerByName gives null for
     * a name that has not joined.
     */
    private static ServerPlayer player(Host host, String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    /** H7 + H8: held within the length, teleported when far or elsewhere, synced, and kept over a restart. */
    @Test
    void chainsAreHeldSyncedAndPersist() throws Exception {
        Host host = Host.start();
        host.exec("join Alice");
        host.exec("join Bob");
        ServerPlayer alice = player(host, "Alice");
        ServerPlayer bob = player(host, "Bob");
        // Ten blocks apart is twice the chain length of 5 used below, so the following ticks have
        // a gap to close.
        host.exec("move Alice 0 64 0");
        host.exec("move Bob 10 64 0");
        ChainManager chains = ChainManager.getInstance();
        // The chain is passed straight to broadcast; the assertion shows the client mirror then
        // holds exactly one link, with Bob as its b end.
        chains.broadcast(host.server(), chains.chain(alice.getUUID(), bob.getUUID(), 5), true);
        assertEquals(List.of(bob.getUUID()), ClientChainState.links().stream().map(l -> l.b()).toList());

        host.exec("tick 20");
        double apart = alice.position().distanceTo(bob.position());
        // The window (4, 6] means Bob is pulled back to about the length of 5, with up to a block
        // of slack, and not onto Alice.
        assertTrue(apart <= 6.0 && apart > 4.0, "pulled back to the length: " + apart);

        host.exec("move Bob 100 64 0");
        host.exec("tick");
        // At 100 blocks Bob is not pulled but placed on Alice's exact position, so the two
        // positions compare equal.
        assertEquals(alice.position(), bob.position());
        host.exec("move Bob 0 64 0 the_nether");
        host.exec("tick");
        // Moving to the nether counts as elsewhere too: one tick puts Bob back in Alice's level,
        // checked by identity.
        assertSame(alice.level(), bob.level());

        host.exec("stop");
        Path file = game.resolve("config/arcadia/arcadiaadminpanel/chains.json");
        String saved = Files.readString(file);
        assertTrue(saved.contains(alice.getUUID().toString()) && saved.contains(bob.getUUID().toString()), saved);
        // An edit made while the server is down is what the next start holds.
        Files.writeString(file, saved.replace("5.0", "8.0"));

        host = Host.start();
        host.exec("join Alice");
        // Only Alice has joined, yet her client already holds the link with the edited length 8.0,
        // so the file is loaded at start and links are sent on join.
        assertEquals(8.0, ClientChainState.links().get(0).length());
        host.exec("join Bob");
        host.exec("move Alice 0 64 0");
        host.exec("move Bob 20 64 0");
        host.exec("tick 30");
        // Twenty blocks apart with length 8; after 30 ticks they must be within 9, one block of
        // slack.
        assertTrue(player(host, "Alice").position().distanceTo(player(host, "Bob").position()) <= 9.0);
        host.exec("stop");
    }

    /** H5: a disguise set, changed and cleared reaches the client; a joining client gets the list. */
    @Test
    void disguisesReachClients() {
        Host host = Host.start();
        host.exec("join Carol");
        host.exec("join Dave");
        UUID dave = player(host, "Dave").getUUID();
        DisguiseManager disguises = DisguiseManager.getInstance();
        disguises.setBlockDisguise(dave, Identifier.withDefaultNamespace("stone"));
        // setBlockDisguise changes only the server; broadcastUpdate is what makes the client's
        // entry a block.
        disguises.broadcastUpdate(host.server(), dave);
        assertTrue(ClientDisguiseState.entryFor(dave).isBlock());

        // Scale steps stay within bounds; a player without a disguise has nothing to change.
        for (int i = 0; i < 20; i++) disguises.mutate(dave, d -> d.withScale(d.scale() - 0.25f));
        // Twenty steps of -0.25 take away 5.0 in all, so the scale ends clamped at MIN_SCALE
        // instead of going negative.
        assertEquals(DisguiseManager.MIN_SCALE, disguises.getData(dave).scale());
        // mutate returns null for a UUID that has no disguise.
        assertNull(disguises.mutate(UUID.randomUUID(), d -> d.withScale(2f)));

        host.exec("leave Carol");
        host.exec("join Carol");
        // The scale changes were never broadcast, yet the rejoining client sees MIN_SCALE, so the
        // join sync sends current server data.
        assertEquals(DisguiseManager.MIN_SCALE, ClientDisguiseState.entryFor(dave).data().scale());

        assertTrue(disguises.clearDisguise(dave));
        disguises.broadcastUpdate(host.server(), dave);
        // A cleared disguise removes the client entry altogether instead of resetting it.
        assertNull(ClientDisguiseState.entryFor(dave));
        host.exec("stop");
    }

    /** H5: a skin is looked up by name at the profile service; callbacks run on the server thread. */
    @Test
    void skinLookup() throws Exception {
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String id = "0123456789abcdef0123456789abcdef";
        service.createContext("/users/profiles/minecraft/", ex -> {
            // Only the path ending in /Notch is known; any other name gets 404 with no body, since
            // -1 means no response body.
            boolean known = ex.getRequestURI().getPath().endsWith("/Notch");
            byte[] body = ("{\"id\":\"" + id + "\",\"name\":\"Notch\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
            if (known) ex.getResponseBody().write(body);
            ex.close();
        });
        service.createContext("/session/minecraft/profile/", ex -> {
            byte[] body = ("{\"id\":\"" + id + "\",\"name\":\"Notch\",\"properties\":[{\"name\":\"textures\","
                    + "\"value\":\"dGV4\",\"signature\":\"c2ln\"}]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        service.start();
        // Points the server's profile lookups at the local service and turns online mode on.
        System.setProperty("host.profileService", "http://127.0.0.1:" + service.getAddress().getPort());
        System.setProperty("host.onlineMode", "true");
        try {
            Host host = Host.start();
            List<Object> results = new ArrayList<>();
            // The success and failure callbacks both add to one list, so it holds one result per
            // lookup once both finish.
            SkinLookup.fetch(host.server(), "Notch", results::add, results::add);
            SkinLookup.fetch(host.server(), "Nobody", results::add, results::add);
            // Results arrive on the server thread, so the loop ticks the server while it waits, up
            // to 100 rounds of 20 ms, about two seconds.
            for (int i = 0; i < 100 && results.size() < 2; i++) {
                Thread.sleep(20);
                host.exec("tick");
            }
            // The 404 for Nobody becomes Failure.UNKNOWN.
            assertTrue(results.contains(SkinLookup.Failure.UNKNOWN), results.toString());
            DisguiseManager.Skin skin = (DisguiseManager.Skin) results.stream()
                    .filter(r -> r instanceof DisguiseManager.Skin).findFirst().orElseThrow();
            assertEquals("dGV4", skin.texture());
            // The skin keeps the texture value from the session reply, and toProfile yields
            // exactly one textures property.
            assertEquals(1, skin.toProfile().properties().get("textures").size());
            assertFalse(SkinLookup.isValidName("no spaces"));
            host.exec("stop");
        } finally {
            service.stop(0);
            System.clearProperty("host.profileService");
            System.clearProperty("host.onlineMode");
        }
    }

    /** H6: the name-tag setup travels to the client; a style always keeps a colour to draw with. */
    @Test
    void nameTagRecords() {
        Host host = Host.start();
        host.exec("join Erin");
        ServerPlayer erin = player(host, "Erin");
        NameTagStyle style = new NameTagStyle(NameTagEffect.SOLID, List.of(), 3, true, false, false, false, false);
        // An empty colour list is replaced by white, 0xFFFFFF, so there is always a colour to draw
        // with.
        assertEquals(List.of(0xFFFFFF), style.colors());
        assertEquals("Erin", NameTagEffect.render("Erin", style, 5f, 0.5f).getString());
        // Sent straight from the server; Erin is both in the style map and in the first UUID set,
        // which the client reads as exempt.
        ServerPlayNetworking.send(erin, new S2CNameTagSync(true, false, false, 32.0,
                Map.of(erin.getUUID(), style), Set.of(erin.getUUID()), Set.of()));
        assertEquals(style, ClientNameTagState.styleOf(erin.getUUID()));
        assertTrue(ClientNameTagState.isExempt(erin.getUUID()));
        host.exec("stop");
    }
}
