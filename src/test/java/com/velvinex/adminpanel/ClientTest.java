/*
 * Drives the client side of the admin panel through Host commands and checks each effect twice: on
 * the printed screen lines and on Alice's server-side containerMenu. A check on the server-side
 * menu right after a client input is what shows the input reached the server. Every test gets a
 * fresh Host with Alice joined as operator, stopped again after the test. Screen lines read
 * "[screen] x,y text", which the inventory tests parse to find where to click.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.client.ClientPanelLayouts;
import com.velvinex.adminpanel.client.screen.CardPanelScreen;
import com.velvinex.adminpanel.client.screen.InventoryPanelScreen;
import com.velvinex.adminpanel.gui.PanelTitles;
import com.velvinex.adminpanel.network.S2CChatGuard;

import host.Host;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client: panel screens, close deferral, staff keys, profiler overlay and chat guard, through the host. */
class ClientTest {

    /**
     * Assigned in start before each test and stopped in stop after it.
     */
    Host host;

    @BeforeAll
    static void gameDir() throws Exception {
        System.setProperty("host.gameDir", Files.createTempDirectory("client").toString());
    }

    @BeforeEach
    void start() {
        host = Host.start();
        host.exec("join Alice op");
    }

    @AfterEach
    void stop() {
        host.exec("stop");
    }

    /**
     * Matches on substrings anywhere in the printed lines.
     */
    private static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    /**
     * Read anew on each call because containerMenu changes as menus open and close.
     */
    private ServerPlayer alice() {
        return host.server().getPlayerList().getPlayerByName("Alice");
    }

    /** J1, J2: the panel chest opens as cards; a card click, Backspace, the palette and Esc drive the server. */
    @Test
    void cardPanel() {
        // A chat line starting with "/" runs the command as Alice.
        host.exec("Alice: /arcadia_adminpanel");
        List<String> screen = host.exec("screen");
        assertTrue(has(screen, "[screen] CardPanelScreen "), screen::toString);
        assertTrue(has(screen, "[screen] 159,67 Alice"), "card of the only player");
        assertTrue(has(screen, "← Back") && has(screen, "1 entry"), "header with back and count");
        // Saved so the return from Backspace can be compared with the player list's menu class.
        Class<?> list = alice().containerMenu.getClass();
        host.exec("mouse 170 72");
        assertEquals("PlayerDetailMenu", alice().containerMenu.getClass().getSimpleName(), "card click reaches the server menu");
        host.exec("press BACKSPACE");
        assertEquals(list, alice().containerMenu.getClass(), "Backspace clicks Back");
        // Slash opens the search without typing itself, so "Ali" still matches the Alice card.
        host.exec("press /");
        host.exec("type Ali");
        assertTrue(has(host.exec("screen"), "159,67 Alice"), "the slash key only opens the search");
        host.exec("type zz");
        // "No match." shows with no server round trip, so filtering is done on the client.
        assertTrue(has(host.exec("screen"), "No match."), "typing filters the cards locally");
        // The panel is still a CardPanelScreen at the Enter check, so this Esc only leaves the
        // search and keeps the panel open.
        host.exec("press ESC");
        host.exec("press ctrl+K");
        host.exec("type tool");
        List<String> palette = host.exec("screen");
        assertTrue(has(palette, "Go to"), palette::toString);
        host.exec("press ENTER");
        // Enter on "tool" opens a different server menu while the client still shows a card panel.
        assertTrue(alice().containerMenu.getClass() != list && Minecraft.getInstance().gui.screen() instanceof CardPanelScreen,
                "Enter navigates to the first match");
        host.exec("press ESC");
        assertNull(Minecraft.getInstance().gui.screen());
        // Esc at top level closes both the client screen and the server menu, leaving Alice's
        // inventoryMenu.
        assertEquals(alice().inventoryMenu, alice().containerMenu, "Esc closes the server menu too");
    }

    /** J3: an inventory-marked chest opens as the inventory panel; hidden rows draw nothing, items move. */
    @Test
    void inventoryPanel() {
        // 54 slots make six rows of nine, the size ChestMenu.sixRows needs.
        SimpleContainer chest = new SimpleContainer(54);
        chest.setItem(0, new ItemStack(Items.IRON_SWORD));
        chest.setItem(45, new ItemStack(Items.PAPER));
        // Opened from the server; the client picks InventoryPanelScreen from the
        // PanelTitles.inventory title.
        alice().openMenu(new SimpleMenuProvider((id, inv, p) -> ChestMenu.sixRows(id, inv, chest),
                PanelTitles.inventory("Inv")));
        assertTrue(Minecraft.getInstance().gui.screen() instanceof InventoryPanelScreen);
        List<String> screen = host.exec("screen");
        assertTrue(has(screen, "[item minecraft:iron_sword]"), screen::toString);
        String sword = screen.stream().filter(l -> l.contains("iron_sword")).findFirst().orElseThrow();
        // The second token of the sword line is "x,y", split into the slot's drawn position.
        String[] at = sword.split(" ")[1].split(",");
        // Slot 45 sits five rows under slot 0; that row is not drawn in the grid (its items become actions).
        assertFalse(has(screen, "[screen] " + at[0] + "," + (Integer.parseInt(at[1]) + 90) + " [item"), "the sixth chest row is hidden");
        // The click lands inside the slot drawn at that position, not on its corner.
        host.exec("mouse " + (Integer.parseInt(at[0]) + 8) + " " + (Integer.parseInt(at[1]) + 8));
        assertTrue(alice().containerMenu.getCarried().is(Items.IRON_SWORD), "the click picked the sword up on the server");
        // The server container's slot 0 is now empty, so the pickup happened server-side.
        assertTrue(chest.getItem(0).isEmpty());
    }

    /** J3 with D5: a player's inventory from the panel opens as the inventory panel: placeholders, own inventory, moves. */
    @Test
    void inventoryViewIsTheInventoryPanel() {
        host.exec("join Bob");
        // Bob's slot 0 holds the sword that the later click must move.
        host.server().getPlayerList().getPlayerByName("Bob").getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        host.exec("Alice: /arcadia_adminpanel");
        host.exec("click Alice 1");
        // These two clicks lead from the player list to Bob's inventory view, as the screen check
        // then shows.
        host.exec("click Alice 2");
        List<String> screen = host.exec("screen");
        assertTrue(has(screen, "[screen] InventoryPanelScreen Inventory: Bob"), screen::toString);
        assertTrue(has(screen, "[item minecraft:leather_helmet]") && has(screen, "Your inventory"), screen::toString);
        String[] at = screen.stream().filter(l -> l.contains("iron_sword")).findFirst().orElseThrow().split(" ")[1].split(",");
        host.exec("mouse " + (Integer.parseInt(at[0]) + 8) + " " + (Integer.parseInt(at[1]) + 8));
        // One click moves the sword into the viewer's own slot 0, not just onto the cursor.
        assertTrue(alice().getInventory().getItem(0).is(Items.IRON_SWORD), "the sword moved to the viewer");
    }

    /** J4, J5: a server close keeps the panel three ticks; a disconnect clears the layouts and ids. */
    @Test
    void closeDeferralAndDisconnect() {
        host.exec("Alice: /arcadia_adminpanel");
        int id = alice().containerMenu.containerId;
        // Layouts are stored per container id.
        assertNotNull(ClientPanelLayouts.get(id), "layout stored for the open container");
        alice().closeContainer();
        host.exec("tick 2");
        // The server closed the menu, but the client keeps the panel through two ticks.
        assertTrue(Minecraft.getInstance().gui.screen() instanceof CardPanelScreen, "still shown after 2 ticks");
        host.exec("tick 1");
        assertNull(Minecraft.getInstance().gui.screen(), "closed on the third tick");
        host.exec("Alice: /arcadia_adminpanel");
        int again = alice().containerMenu.containerId;
        assertFalse(ClientPanelLayouts.current(again).isEmpty());
        host.exec("leave Alice");
        assertTrue(ClientPanelLayouts.navigation().isEmpty());
        // Leaving clears navigation, and current returns "" for the old id instead of the stored
        // ids.
        assertEquals("", ClientPanelLayouts.current(again), "current ids cleared too");
    }

    /** J6: F6 asks the server to vanish; nothing is sent while a screen is open. */
    @Test
    void staffKeys() {
        host.exec("Alice: /arcadia_adminpanel");
        host.exec("key vanish");
        // With a panel open, the vanish key sends nothing, so no "vanished" line follows.
        assertFalse(has(host.exec("tick 1"), "vanished"), "no key while a panel is open");
        host.exec("press ESC");
        host.exec("press F6");
        assertTrue(has(host.exec("tick 1"), "vanished"));
    }

    /** J7, J8: the overlay key toggles the server feed; the HUD badge shows while it is on. */
    @Test
    void profilerOverlay() {
        host.exec("key profiler_overlay");
        assertTrue(has(host.exec("tick 1"), "Profiler overlay shown (key)."));
        assertTrue(has(host.exec("screen"), "[screen] 8,7 Tick overlay: no profile (0)"));
        host.exec("Alice: /arcadia_adminpanel");
        // The badge is not drawn while any screen is open.
        assertFalse(has(host.exec("screen"), "Tick overlay"), "the badge hides behind a screen");
    }

    /** J9: a muted player's chat stays on the client with the reason; a prompt answer still goes out. */
    @Test
    void chatGuard() {
        // Passing 90 000 ms gives 1m 30s; if a second passes before the chat line is handled, 1m
        // 29s is printed, and the pattern accepts both.
        ServerPlayNetworking.send(alice(), new S2CChatGuard(false, S2CChatGuard.BLOCK_MUTED, 90_000, "spam"));
        List<String> out = host.exec("Alice: hello");
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[client] You are muted \\(1m 29s left|1m 30s left\\): spam")
                || l.matches("\\[client] You are muted \\(1m (29|30)s left\\): spam")), out::toString);
        // The blocked message never reaches the server's chat.
        assertFalse(has(out, "<Alice> hello"));
        ServerPlayNetworking.send(alice(), new S2CChatGuard(true, S2CChatGuard.BLOCK_MUTED, 90_000, "spam"));
        // With the first flag true, the line is treated as a prompt answer and is sent despite the
        // mute.
        assertFalse(has(host.exec("Alice: yes"), "[client]"), "a prompt answer is not blocked");
    }
}
