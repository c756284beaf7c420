/*
 * Opens the admin panel's server and world pages for players joined to a fresh host in each test,
 * and checks the printed menu lines, chat replies, kicks and other effects. One temporary game
 * directory, with a grades file making Mod a moderator, is set up once for the class. Pages are
 * opened with rail(), as a rail click would, or through chat commands; clicks and chat prompt
 * answers go through host.exec. Printed menu lines begin with their slot number, which slot()
 * parses so clicks can target entries by their text.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.client.ClientPanelLayouts;
import com.velvinex.adminpanel.gui.PanelNavigation;
import com.velvinex.adminpanel.gui.StaffAccessMenu;

import host.Host;
import host.Menus;
import host.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserWhiteListEntry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Server and world menus through the host: whitelist, announcements, staff access of others, the rail's player and world pages. */
class ServerMenuTest {

    /**
     * Shared by all tests; each test gets its own host.
     */
    private static Path game;
    private Host host;

    @BeforeAll
    static void gameDir() throws Exception {
        // Set once before any host starts, so every host in the class reads the same grades file.
        game = Files.createTempDirectory("srvmenu");
        System.setProperty("host.gameDir", game.toString());
        // Mod is a moderator: sessions and radar, but neither whitelist, bulk actions nor world control.
        Files.createDirectories(game.resolve("config/arcadia"));
        // Only Mod is given a role; Admin, Eve and Bob get none here.
        Files.writeString(game.resolve("config/arcadia/grades.json"), "{\"Mod\": \"moderator\"}");
    }

    @BeforeEach
    void start() {
        // A new host per test, stopped afterwards, so players, whitelist and menus start fresh
        // each time.
        host = Host.start();
    }

    @AfterEach
    void stop() {
        host.exec("stop");
    }

    private ServerPlayer player(String name) {
        // Null when no online player has that name.
        return host.server().getPlayerList().getPlayerByName(name);
    }

    /** A click on rail entry {@code id} in {@code name}'s panel (what C2SPanelNavigate hands over). */
    private List<String> rail(String name, String id) {
        // Discards earlier output so the returned list starts with the opened menu's title.
        Out.drain();
        PanelNavigation.open(player(name), id);
        // Menu contents are printed only on flush, so the drain after it sees them.
        Menus.flush();
        return Out.drain();
    }

    /** The slot of the printed line holding {@code text}. */
    private static int slot(List<String> out, String text) {
        // Only slot lines start with a digit, while messages start with "["; the number before the
        // first colon is the slot, e.g. "47: minecraft:name_tag | …" gives 47, and no match
        // throws.
        return out.stream().filter(l -> l.contains(text) && Character.isDigit(l.charAt(0)))
                .map(l -> Integer.parseInt(l.substring(0, l.indexOf(':')))).findFirst().orElseThrow();
    }

    /** What the local client's action printed (payloads are handled at once), with any menu change. */
    private static List<String> client(Runnable action) {
        // Same drain, run, flush, drain order as rail(), so only the action's output is returned.
        Out.drain();
        action.run();
        Menus.flush();
        return Out.drain();
    }

    private static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    /** D7, D8, D10: the list shows entries; switching on kicks the unlisted; removing takes two clicks and kicks. */
    @Test
    void whitelistSwitchKicksUnlistedAndRemovalTakesTwoClicks() {
        host.exec("join Admin op");
        host.exec("join Bob");
        host.exec("join Carl");
        // Bob is listed and Carl is not; Admin is an operator.
        host.server().getPlayerList().getWhiteList().add(new UserWhiteListEntry(new NameAndId(player("Bob").getGameProfile())));
        List<String> list = rail("Admin", "whitelist");
        assertEquals("[menu Admin] Whitelist", list.get(0));
        // Bob's entry takes slot 2 of the Whitelist menu.
        assertTrue(list.contains("2: minecraft:player_head | Bob | " + player("Bob").getUUID() + " / Click twice: remove"), list::toString);

        // Slot 0 switches the whitelist on: unlisted Carl is kicked, while listed Bob and operator
        // Admin stay.
        List<String> on = host.exec("click Admin 0");
        assertTrue(on.contains("[kick Carl] You are not white-listed on this server!"), on::toString);
        assertFalse(has(on, "[kick Bob]") || has(on, "[kick Admin]"), on::toString);
        assertTrue(has(on, "0: minecraft:iron_door | Whitelist On"), on::toString);

        // The first click only asks for confirmation; the second removes Bob and, with the
        // whitelist on, kicks him.
        assertTrue(has(host.exec("click Admin 2"), "Bob | " + player("Bob").getUUID() + " / Click again to remove"));
        List<String> removed = host.exec("click Admin 2");
        assertTrue(removed.contains("[kick Bob] You are not white-listed on this server!"), removed::toString);
        assertTrue(has(removed, "Bob removed from the whitelist."), removed::toString);
        assertFalse(has(removed, "2: minecraft:player_head"), removed::toString);
    }

    /** D9 refusals: an already listed, unknown or malformed name adds nothing and the menu comes back. */
    @Test
    void whitelistPromptRefusesListedUnknownAndBadNames() {
        host.exec("join Admin op");
        host.exec("join Bob");
        host.server().getPlayerList().getWhiteList().add(new UserWhiteListEntry(new NameAndId(player("Bob").getGameProfile())));
        rail("Admin", "whitelist");
        for (String[] c : new String[][] {{"Bob", "Bob is already whitelisted."},
                {"Nobody", "Nobody has never joined this server."}, {"bad-name!", "bad-name! is not a valid name."}}) {
            // Slot 1 opens a chat prompt; the next chat line from Admin is taken as the name.
            host.exec("click Admin 1");
            List<String> reply = host.exec("Admin: " + c[0]);
            assertTrue(has(reply, "[to Admin] [Arcadia] " + c[1]), reply::toString);
            // A refusal is told to Admin alone, never to the named player.
            assertFalse(has(reply, "[to Bob]"), reply::toString);
            assertTrue(reply.contains("[menu Admin] Whitelist"), reply::toString);
        }
        // After all three refusals Bob is still the only entry.
        assertEquals(1, host.server().getPlayerList().getWhiteList().getEntries().size());
    }

    /** D16–D19: compose by chat prompts, toggle channels, preview to self, send to all (boss bar for 200 ticks), reuse. */
    @Test
    void announcementComposedPreviewedSentAndReused() {
        host.exec("join Admin op");
        host.exec("join Bob");
        rail("Admin", "announce");
        // Slot 0 prompts for the text; the menu shows "&6Restart" as plain Restart.
        host.exec("click Admin 0");
        assertTrue(has(host.exec("Admin: &6Restart"), "0: minecraft:writable_book | Text | Restart"));
        host.exec("click Admin 1");
        assertTrue(has(host.exec("Admin: in 5 minutes"), "1: minecraft:paper | Subtitle | in 5 minutes"));
        host.exec("click Admin 4");
        // Slot 5 ends with the boss bar on.
        assertTrue(has(host.exec("click Admin 5"), "5: minecraft:dragon_head | Boss bar | On"));

        // Slot 7 previews on every chosen channel to Admin alone.
        List<String> preview = host.exec("click Admin 7");
        assertEquals(List.of("[to Admin] §6§l» §r§6Restart", "[to Admin] §7   in 5 minutes",
                "[title Admin] §6Restart | in 5 minutes", "[actionbar Admin] §6Restart", "[bossbar Admin] §6Restart",
                "[sound Admin] minecraft:block.note_block.bell"), preview);

        // Slot 8 sends to every online player, here Admin and Bob, hence 2.
        List<String> sent = host.exec("click Admin 8");
        for (String tag : List.of("[to Bob] §6§l» §r§6Restart", "[title Bob] §6Restart | in 5 minutes",
                "[actionbar Bob] §6Restart", "[bossbar Bob] §6Restart", "[sound Bob] minecraft:block.note_block.bell",
                "Announcement sent to 2 player(s).")) {
            assertTrue(has(sent, tag), () -> tag + " not in " + sent);
        }
        // The boss bar lasts 200 ticks: nothing is removed through tick 199 and it goes on the
        // 200th.
        assertFalse(has(host.exec("tick 199"), "removed"));
        assertTrue(host.exec("tick").contains("[bossbar Bob] removed"));

        rail("Admin", "announce");
        host.exec("click Admin 0");
        assertTrue(has(host.exec("Admin: Other"), "0: minecraft:writable_book | Text | Other"));
        // Slot 9 brings back the last sent text and subtitle over the new draft.
        List<String> reused = host.exec("click Admin 9");
        assertTrue(has(reused, "0: minecraft:writable_book | Text | Restart"), reused::toString);
        assertTrue(has(reused, "1: minecraft:paper | Subtitle | in 5 minutes"), reused::toString);
    }

    /** D17/D18 refusals: no text, or text on no channel, sends nothing. */
    @Test
    void announcementWithoutTextOrChannelIsRefused() {
        host.exec("join Eve op");
        host.exec("join Bob");
        rail("Eve", "announce");
        // A draft with no text is refused before anything is sent.
        assertEquals(List.of("[to Eve] [Arcadia] The announcement has no text."), host.exec("click Eve 8"));
        host.exec("click Eve 0");
        host.exec("Eve: Hello");
        host.exec("click Eve 2");
        // After clicking slots 2 and 3 no channel is left on, so the send is refused.
        host.exec("click Eve 3");
        assertEquals(List.of("[to Eve] [Arcadia] Choose at least one channel."), host.exec("click Eve 8"));
    }

    /** D32 for another player: ACCESS_OTHERS shows theirs; without it the viewer sees their own. */
    @Test
    void staffAccessOfAnotherNeedsAccessOthers() {
        host.exec("join Admin op");
        host.exec("join Mod");
        host.exec("join Bob");
        List<String> panel = host.exec("Admin: /arcadia_adminpanel");
        // A right click on Bob's head opens his tools page, where the Staff access entry is found
        // by text.
        List<String> tools = host.exec("click Admin " + slot(panel, "| Bob |") + " right");
        List<String> access = host.exec("click Admin " + slot(tools, "| Staff access"));
        assertTrue(access.contains("[menu Admin] Access: Bob"), access::toString);
        assertTrue(has(access, "47: minecraft:name_tag | Bob | Role: None / Granted: 0 / 49"), access::toString);

        Out.drain();
        // Mod, a moderator, asks for Bob's access page but lacks ACCESS_OTHERS, so his own page
        // opens.
        StaffAccessMenu.open(player("Mod"), player("Bob"));
        Menus.flush();
        List<String> own = Out.drain();
        assertEquals("[menu Mod] Access: Mod", own.get(0));
        assertTrue(has(own, "47: minecraft:name_tag | Mod | Role: Moderator"), own::toString);
    }

    /** D44: online players with their login time; a click opens the dossier. */
    @Test
    void sessionsListOnlinePlayersAndOpenTheDossier() {
        host.exec("join Admin op");
        host.exec("join Bob");
        List<String> out = rail("Admin", "sessions");
        assertEquals("[menu Admin] Sessions", out.get(0));
        // Admin, who joined first, is in slot 0 and Bob in slot 1.
        assertTrue(out.get(1).startsWith("0: minecraft:player_head | Admin | Logged in: "), out::toString);
        assertTrue(out.get(2).startsWith("1: minecraft:player_head | Bob | Logged in: "), out::toString);
        // Clicking a session opens that player's dossier.
        assertTrue(host.exec("click Admin 1").contains("[menu Admin] Player: Bob"));
    }

    /** D45: players idle for their AFK delay (five minutes, or their rank's LuckPerms meta), longest first. */
    @Test
    void afkListShowsIdlePlayers() throws Exception {
        host.exec("join Admin op");
        host.exec("join Bob");
        host.exec("join Carl");
        // The private last-action time is set by reflection to backdate Bob by 12 minutes and Carl
        // by 6, both past the five-minute default; Admin, just active, is not listed.
        var idle = ServerPlayer.class.getDeclaredField("lastActionTime");
        idle.setAccessible(true);
        idle.setLong(player("Bob"), System.currentTimeMillis() - 12 * 60_000L);
        idle.setLong(player("Carl"), System.currentTimeMillis() - 6 * 60_000L);
        List<String> out = rail("Admin", "afk");
        assertEquals(List.of("[menu Admin] AFK players",
                "0: minecraft:player_head | Bob | Idle for 12 min / Left: dossier · Right: tools",
                "1: minecraft:player_head | Carl | Idle for 6 min / Left: dossier · Right: tools",
                "49: minecraft:oak_door | Back"), out);
        // Walking counts as an action, so Bob drops off the list.
        host.exec("walk Bob 1 64 1");
        assertFalse(has(rail("Admin", "afk"), "| Bob |"));
        Path users = game.resolve("config/luckperms/users.json");
        Files.createDirectories(users.getParent());
        // Carl's own delay of 10 minutes exceeds his 6 idle minutes, so he drops off too.
        Files.writeString(users, "{\"" + player("Carl").getUUID() + "\": {\"meta\": {\"afk-delay\": \"10\"}}}");
        assertFalse(has(rail("Admin", "afk"), "| Carl |"));
    }

    /** D46: players in the viewer's dimension, nearest first, with their distance. */
    @Test
    void radarListsPlayersByDistance() {
        host.exec("join Admin op");
        host.exec("join Bob");
        host.exec("join Carl");
        host.exec("join Dan");
        host.exec("move Admin 0 64 0");
        host.exec("move Bob 30 64 40");
        // Carl at 3,4 is √(9 + 16) = 5 m from Admin at the origin and Bob at 30,40 is 50 m; Dan is
        // in the Nether and Admin is not listed himself.
        host.exec("move Carl 3 64 4");
        host.exec("move Dan 0 64 0 the_nether");
        List<String> out = rail("Admin", "radar");
        assertEquals(List.of("[menu Admin] Radar",
                "0: minecraft:player_head | Carl | 5 m / Left: dossier · Right: tools",
                "1: minecraft:player_head | Bob | 50 m / Left: dossier · Right: tools",
                "49: minecraft:oak_door | Back"), out);
    }

    /** D51: accounts sharing an address with another online account. */
    @Test
    void altGroupsListAccountsSharingAnAddress() {
        // Admin's address is his alone, so only Bob and Carl, who share one, are grouped.
        host.exec("join Admin op 10.0.0.1");
        host.exec("join Bob 10.0.0.7");
        host.exec("join Carl 10.0.0.7");
        List<String> out = rail("Admin", "alts");
        assertEquals(List.of("[menu Admin] Alt accounts",
                "0: minecraft:player_head | Bob | 10.0.0.7 / Same address as: Carl / Left: dossier · Right: tools",
                "1: minecraft:player_head | Carl | 10.0.0.7 / Same address as: Bob / Left: dossier · Right: tools",
                "49: minecraft:oak_door | Back"), out);
    }

    /** D53: maintenance (kicks the non-staff) and the ground clean-up run from the page. */
    @Test
    void bulkActionsRunMaintenanceAndCleanGround() {
        host.exec("join Admin op");
        host.exec("join Bob");
        host.exec("hold Admin dirt 3");
        // The held stack lands on the ground, removed later by the clean-up.
        host.exec("drop Admin all");
        rail("Admin", "bulk");
        // Slot 1 warns every player 30 s ahead; 600 ticks at 20 per second is that 30 s.
        List<String> clean = host.exec("click Admin 1");
        assertTrue(clean.contains("[to Bob] [Arcadia] Items on the ground will be removed in 30 s."), clean::toString);
        assertTrue(has(host.exec("tick 600"), "[to Admin] [Arcadia] 1 item(s) removed from the ground."));

        // Slot 0 turns maintenance on and kicks Bob, the only player without staff rights; a
        // second click turns it off.
        List<String> on = host.exec("click Admin 0");
        assertTrue(on.contains("[kick Bob] The server is under maintenance. Please come back later."), on::toString);
        assertTrue(has(on, "Maintenance mode enabled: 1 player(s) kicked."), on::toString);
        assertTrue(has(host.exec("click Admin 0"), "Maintenance mode disabled."));
    }

    /** D55: each dimension with its loaded entities and chunks. */
    @Test
    void worldControlListsDimensions() {
        host.exec("join Admin op");
        // The two cows and Admin make three entities in one loaded chunk.
        host.exec("spawn cow 10 64 10 2");
        List<String> out = rail("Admin", "world");
        assertEquals("[menu Admin] World", out.get(0));
        assertTrue(has(out, "0: minecraft:grass_block | minecraft:overworld | entities 3 / chunks 1"), out::toString);
    }

    /** The rail (from the local client, Mod) refuses pages above the viewer's role and opens those within it. */
    @Test
    void railRefusesPagesWithoutTheirPermission() {
        host.exec("join Mod");
        host.exec("join Bob");
        // Pages beyond a moderator's role print nothing at all.
        for (String id : List.of("whitelist", "bulk", "world")) assertEquals(List.of(), client(() -> ClientPanelLayouts.sendNavigate(id)), id);
        assertEquals("[menu Mod] Sessions", client(() -> ClientPanelLayouts.sendNavigate("sessions")).get(0));
        // Bob has no role, so even the radar page stays closed.
        assertEquals(List.of(), rail("Bob", "radar"));
    }
}
