/*
 * Drives the admin panel menus through the host console. Before each test a new host starts with
 * Admin, an operator on the local client, and Bob online, and Admin opens the Players menu; "stop"
 * runs after each test. A menu prints a "[menu Name] Title" header followed by "slot: item | label
 * / lore" lines, so slot finds a button by its label and the tests click that slot. The tests
 * cover hub navigation and Back, paging, and clicks that must move no items, as well as the layout
 * sent to the client, the navigation rail with favourites and search, a chat prompt, and the staff
 * access page.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.client.ClientPanelLayouts;
import com.velvinex.adminpanel.gui.PanelLayout;

import host.Host;
import host.Menus;
import host.Out;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The panel menus through the host: hubs, paging and Back, layouts, rail, favourites, search, chat prompts. */
class MenuTest {

    private Host host;

    @BeforeAll
    static void gameDir() throws Exception {
        // Set once for the class, before any host is started.
        System.setProperty("host.gameDir", Files.createTempDirectory("menus").toString());
    }

    /** Admin (an operator, on the local client) and Bob are online; Admin has the main panel open. */
    @BeforeEach
    void panelOpen() {
        host = Host.start();
        host.exec("join Admin op");
        host.exec("join Bob");
        List<String> out = host.exec("Admin: /arcadia_adminpanel");
        assertEquals("[menu Admin] Players", out.get(0));
        assertTrue(out.contains("1: minecraft:player_head | Bob | online / Left: dossier · Right: tools"), out::toString);
    }

    @AfterEach
    void stop() {
        host.exec("stop");
    }

    /** The slot whose printed line contains {@code text}. */
    private static int slot(List<String> out, String text) {
        for (String line : out) {
            // Lines starting with "[" are headers or messages, not slots; the number before the
            // first colon is the slot, so "53: minecraft:arrow | Next page" gives 53. If nothing
            // matches, it fails with the text and the whole output.
            if (line.contains(text) && !line.startsWith("[")) return Integer.parseInt(line.substring(0, line.indexOf(':')));
        }
        throw new AssertionError(text + " not in " + out);
    }

    /** What the local client's action printed (payloads are handled at once), with any menu change. */
    private static List<String> client(Runnable action) {
        // Draining first throws away earlier output, so the returned list holds only what the
        // action and the flushed menu change printed.
        Out.drain();
        action.run();
        Menus.flush();
        return Out.drain();
    }

    private ServerPlayer admin() {
        return host.server().getPlayerList().getPlayerByName("Admin");
    }

    @Test
    void hubsOpenAndGoBackToTheirParents() {
        // A left click on Bob opens his dossier, where slot 1 opens his tools; slot 49 is Back and
        // climbs one level at a time, from tools to dossier to Players. A right click on Bob opens
        // the tools directly.
        assertEquals("[menu Admin] Player: Bob", host.exec("click Admin 1").get(1));
        List<String> tools = host.exec("click Admin 1");
        assertEquals("[menu Admin] Tools: Bob", tools.get(1));
        assertTrue(tools.stream().anyMatch(l -> l.contains("| Staff access")), tools::toString);
        assertEquals("[menu Admin] Player: Bob", host.exec("click Admin 49").get(0));
        assertEquals("[menu Admin] Players", host.exec("click Admin 49").get(0));
        assertEquals("[menu Admin] Tools: Bob", host.exec("click Admin 1 right").get(1));

        // Two Backs lead from Bob's tools to Players, where slot 50 opens the staff tools.
        host.exec("click Admin 49");
        host.exec("click Admin 49");
        List<String> staff = host.exec("click Admin 50");
        assertEquals("[menu Admin] Staff tools", staff.get(0));
        // Every page whose Back leads to the staff tools has its button there.
        for (String page : List.of("Reports", "Jails", "Find item", "Entity census", "Staff access", "Anticheat", "Chains")) {
            slot(staff, "| " + page);
        }
        // Back from the staff tools returns to Players, and Back from Players closes the menu, so
        // the next click finds no menu open.
        assertEquals("[menu Admin] Players", host.exec("click Admin 49").get(0));
        host.exec("click Admin 49");
        assertEquals(List.of("[host] Admin has no menu open"), host.exec("click Admin 0"));
    }

    @Test
    void pagesTurnAndNothingLeavesThePanel() {
        ServerPlayer admin = admin();
        admin.getInventory().setItem(0, new ItemStack(Items.PAPER, 3));
        List<String> staff = host.exec("click Admin 50");
        List<String> first = host.exec("click Admin " + slot(staff, "| Items"));
        // The first page has Next in slot 53 but nothing in slot 45, where Previous appears from
        // the second page on.
        assertTrue(first.contains("53: minecraft:arrow | Next page"), first::toString);
        assertFalse(first.stream().anyMatch(l -> l.startsWith("45:")));

        List<String> second = host.exec("click Admin 53");
        assertTrue(second.contains("45: minecraft:arrow | Previous page"), second::toString);
        // The second page starts with a piston in slot 0; going back shows the armor stand first
        // again.
        assertTrue(second.get(1).startsWith("0: minecraft:piston"), second::toString);
        assertTrue(host.exec("click Admin 45").get(1).startsWith("0: minecraft:armor_stand"));

        // Shift-clicking the hotbar stack (menu slot 81) or clicking a button moves nothing.
        host.exec("click Admin 81 shift");
        host.exec("click Admin 49 right");
        assertEquals(3, admin.getInventory().getItem(0).getCount());
        assertTrue(admin.containerMenu.getCarried().isEmpty());
    }

    @Test
    void layoutReachesTheLocalClient() {
        int id = admin().containerMenu.containerId;
        PanelLayout layout = ClientPanelLayouts.get(id);
        // The layout's back and next slots are 49 and 53, the same slots the printed menus use.
        assertEquals(49, layout.backSlot());
        assertEquals(53, layout.nextSlot());
        assertEquals("players", ClientPanelLayouts.current(id));
        assertEquals("players", ClientPanelLayouts.navigation().get(0).id());
    }

    @Test
    void railFavouritesAndServerSearch() {
        // Each call sends a packet from the local client, which the host handles at once; client
        // collects what it printed.
        assertEquals("[menu Admin] Jails", client(() -> ClientPanelLayouts.sendNavigate("jails")).get(0));

        List<String> starred = client(() -> ClientPanelLayouts.sendFavourite("jails"));
        assertTrue(starred.stream().anyMatch(l -> l.startsWith("[to Admin]") && l.endsWith("Jails added to your favourites.")),
                starred::toString);
        // A favourite moves to the top of the rail and its label gets a star.
        assertEquals("★ Jails", ClientPanelLayouts.navigation().get(0).label());

        client(() -> ClientPanelLayouts.sendNavigate("items"));
        // The search runs on the server and refills the Items page with matches only, plus Back in
        // slot 49.
        List<String> found = client(() -> ClientPanelLayouts.sendSearch(admin().containerMenu.containerId, "sword"));
        assertEquals(List.of("[menu Admin] Items: Admin",
                "0: minecraft:iron_sword | item.minecraft.iron_sword | minecraft:iron_sword / Left: give 1 · Right: give a stack",
                "49: minecraft:oak_door | Back"), found);

        // An unknown page and a search aimed at another container do nothing (refused pages:
        // ServerMenuTest).
        int open = admin().containerMenu.containerId;
        assertEquals(List.of(), client(() -> ClientPanelLayouts.sendNavigate("nowhere")));
        // A search naming a container id other than the open one prints nothing, and the same menu
        // stays open.
        assertEquals(List.of(), client(() -> ClientPanelLayouts.sendSearch(open + 1, "bow")));
        assertEquals(open, admin().containerMenu.containerId);
    }

    @Test
    void chatPromptAddsToTheWhitelist() {
        List<String> staff = host.exec("click Admin 50");
        List<String> whitelist = host.exec("click Admin " + slot(staff, "| Whitelist"));
        List<String> prompt = host.exec("click Admin " + slot(whitelist, "| Add a player"));
        assertTrue(prompt.stream().anyMatch(l -> l.startsWith("[to Admin]") && l.contains("Type the player's name")), prompt::toString);

        // The chat line is taken as the prompt's answer, so Bob never receives it; Bob is
        // whitelisted and the whitelist menu opens again.
        List<String> reply = host.exec("Admin: Bob");
        assertFalse(reply.stream().anyMatch(l -> l.startsWith("[to Bob]")), reply::toString);
        assertTrue(reply.stream().anyMatch(l -> l.contains("Bob added to the whitelist.")), reply::toString);
        assertEquals("[menu Admin] Whitelist", reply.stream().filter(l -> l.startsWith("[menu")).findFirst().orElseThrow());
    }

    @Test
    void staffAccessShowsEveryNode() {
        List<String> staff = host.exec("click Admin 50");
        List<String> access = host.exec("click Admin " + slot(staff, "| Staff access"));
        assertEquals("[menu Admin] Access: Admin", access.get(1));
        // Each node row gives its label, why it is granted, the default role and the node name.
        assertEquals("0: minecraft:lime_dye | Open the panel | Granted as operator / Default role: Helper / arcadiaadminpanel.open",
                access.get(2));
        // Slot 47 sums up Admin's role and shows 49 of 49 nodes granted.
        assertTrue(access.contains("47: minecraft:nether_star | Admin | Role: Operator / Granted: 49 / 49 / Staff roles grant"
                + " their nodes. / A node is granted by LuckPerms, the staff role or operator status."), access::toString);
    }
}
