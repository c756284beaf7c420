/*
 * Drives a headless server host through text commands such as "join", "click", "move", "tick" and
 * chat lines, then checks the printed output, to test panel pages and hooks that depend on other
 * mods. Each test first uses a feature with its mod present. It then sets the host.absent system
 * property to hide that mod and checks that the rail entry vanishes or the page reports the mod
 * missing. The game directory and the host.present list are set once for the class. Every test
 * starts its own host with Admin (an operator) and Bob online and stops it afterwards. The helpers
 * find slot numbers by parsing printed menu lines of the form "slot: item | text / lore".
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.client.ClientPanelLayouts;
import com.velvinex.adminpanel.gui.ArcadiaPlayerMenu;
import com.velvinex.adminpanel.gui.BackpacksMenu;
import com.velvinex.adminpanel.gui.PanelNavigation;
import com.velvinex.adminpanel.gui.StaffToolsMenu;
import com.velvinex.adminpanel.gui.WaystonesMenu;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.ArcadiaEcosystem;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BridgeCompat;
import com.velvinex.adminpanel.util.HologramsCompat;
import com.velvinex.adminpanel.util.Sanctions;
import com.velvinex.adminpanel.util.WaystonesCompat;
import com.velvinex.pets.server.PetManager;
import com.vyrriox.arcadiagames.ArcadiaGames;

import de.maxhenkel.corpse.entities.CorpseEntity;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import io.wispforest.accessories.api.AccessoriesCapability;

import host.Host;
import host.Menus;
import host.Out;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.blay09.mods.waystones.api.WaystonesAPI;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import vip.fubuki.playersync.sync.VanillaSync;

/** The other mods' pages and hooks (D22–D36, D47, I3, I4, slip 16), each with its stand-in mod present and hidden. */
class ModIntegrationTest {

    private Host host;

    @BeforeAll
    static void gameDir() throws Exception {
        // The temporary directory is created once for the whole class, so every test's host writes
        // its files under the same fresh directory.
        System.setProperty("host.gameDir", Files.createTempDirectory("modintegration").toString());
        // The property is set to these two mod ids before any host starts.
        System.setProperty("host.present", "ftbessentials,playersync");
    }

    /** Admin (an operator) and Bob are online. */
    @BeforeEach
    void start() {
        // Each test gets a new host, so menus, players and positions from one test do not carry
        // into the next.
        host = Host.start();
        host.exec("join Admin op");
        host.exec("join Bob");
    }

    @AfterEach
    void stop() {
        // Tests set host.absent partway through. Clearing it here, before the host stops, keeps
        // the next test from starting with a mod hidden.
        System.clearProperty("host.absent");
        host.exec("stop");
    }

    private ServerPlayer player(String name) {
        // This returns null when the name is not online, so it is only called for Admin, Bob or a
        // player a test has joined.
        return host.server().getPlayerList().getPlayerByName(name);
    }

    /** Opens a rail page as a rail click does; returns what Admin saw. */
    private List<String> rail(String id) {
        // The navigation goes through the client-side send path, so the page opens exactly as it
        // would from a rail button.
        return seen(() -> ClientPanelLayouts.sendNavigate(id));
    }

    /** What players saw while {@code action} ran. */
    private static List<String> seen(Runnable action) {
        // Draining first throws away output from earlier steps, so only the lines printed by the
        // action are returned.
        Out.drain();
        action.run();
        // Menu rendering is queued, so it is flushed before the second drain or the page's slot
        // lines would be missing.
        Menus.flush();
        return Out.drain();
    }

    /** Whether Admin's rail lists {@code id}. */
    private boolean railHas(String id) {
        // This reads the rail entries computed for Admin at the moment of the call, so it reflects
        // the current host.absent value.
        return PanelNavigation.forPlayer(player("Admin")).stream().anyMatch(e -> e.id().equals(id));
    }

    /** The slot whose printed line contains {@code text}. */
    private static int slot(List<String> out, String text) {
        for (String line : out) {
            // Tagged lines such as "[to Admin]" or "[menu Admin]" are skipped. For a slot line
            // like "1: minecraft:lodestone | Market", indexOf finds the first colon, so the parsed
            // slot is 1 even though the item id has its own colon.
            if (line.contains(text) && !line.startsWith("[")) return Integer.parseInt(line.substring(0, line.indexOf(':')));
        }
        // The error message includes the whole output, so a failing lookup shows what the page
        // actually printed.
        throw new AssertionError(text + " not in " + out);
    }

    private static boolean has(List<String> out, String text) {
        // This is a substring match over every line, tagged ones included, so chat replies can be
        // matched as well as slots.
        return out.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void corpsesListedAndTeleportedTo() {
        // Bob is moved first so the corpse built from him records 10 70 -5, the position the
        // listing line must show.
        host.exec("move Bob 10 70 -5");
        host.server().overworld().addFreshEntity(CorpseEntity.createFromPlayer(player("Bob")));
        List<String> list = host.exec("Admin: /arcadia_adminpanel corpses Bob");
        assertTrue(list.contains("0: minecraft:skeleton_skull | Bob | minecraft:overworld 10 70 -5 / Click: teleport there"), list::toString);
        // Clicking the corpse's slot teleports Admin to the corpse's x of 10.
        host.exec("click Admin 0");
        assertEquals(10.0, player("Admin").getX());
        // This searches the details of the five newest TELEPORT audit rows for the word "corpse".
        assertTrue(has(AuditManager.byAction(AdminAction.TELEPORT, 5).stream().map(e -> e.payload().detail()).toList(), "corpse"));

        // Hiding the mod after the host has started takes effect immediately, for both the rail
        // and the chat command.
        System.setProperty("host.absent", "corpse");
        assertFalse(railHas("corpses"));
        assertEquals(List.of("[to Admin] [Arcadia] The Corpse mod is not installed."), host.exec("Admin: /arcadia_adminpanel corpses"));
    }

    @Test
    void waystonesListedVisitedDiscoveredAndForgotten() {
        WaystonesAPI.placeWaystone(host.server().overworld(), new BlockPos(100, 64, 100), "Market", true, null);
        // Market is placed as global with no owner. Farm is not global and is owned by Bob, so it
        // only appears in Bob's personal view.
        WaystonesAPI.placeWaystone(host.server().overworld(), new BlockPos(-50, 70, 20), "Farm", false, player("Bob").getUUID());
        List<String> all = rail("waystones");
        System.out.println(all);
        // Market lands in slot 1 of the full list, with Farm presumably in slot 0, and it is shown
        // as global.
        assertTrue(all.contains("1: minecraft:lodestone | Market | overworld · 100, 64, 100 / Global / Left: teleport beside it"), all::toString);
        assertTrue(host.exec("click Admin 1").contains("[to Admin] [Arcadia] Teleported beside Market."));
        // "Beside" means one block toward negative z from the waystone at 100, 64, 100, which is
        // 100, 64, 99.
        assertEquals(new BlockPos(100, 64, 99), player("Admin").blockPosition());

        // Bob's view: right-click discovers Farm; forgetting it takes a second right-click.
        WaystonesMenu.open(player("Admin"), player("Bob").getUUID(), "Bob");
        host.exec("click Admin 0 right");
        assertEquals(List.of("Farm"), WaystonesCompat.activated(player("Bob")).stream().map(WaystonesCompat.Info::name).toList());
        // A right-click on a waystone that is already activated leaves it activated (the count
        // stays 1). Only the following right-click removes it.
        host.exec("click Admin 0 right");
        assertEquals(1, WaystonesCompat.activated(player("Bob")).size());
        host.exec("click Admin 0 right");
        assertTrue(WaystonesCompat.activated(player("Bob")).isEmpty());

        System.setProperty("host.absent", "waystones");
        assertFalse(railHas("waystones"));
    }

    @Test
    void warpsCreatedVisitedAndDeleted() {
        // The warp is created at Admin's current position, so the listing must show 5, 80, 7.
        host.exec("move Admin 5 80 7");
        host.exec("click Admin " + slot(rail("warps"), "| Create"));
        // The chat line answers the name prompt opened by the Create button, and the refreshed
        // page is printed in reply.
        List<String> made = host.exec("Admin: spawn");
        assertTrue(made.contains("1: minecraft:ender_pearl | spawn | overworld · 5, 80, 7 / Left: teleport / Right twice: delete"), made::toString);
        host.exec("move Admin 0 64 0");
        host.exec("click Admin 1");
        assertEquals(new BlockPos(5, 80, 7), player("Admin").blockPosition());
        // The warps page is reopened before the two delete clicks. Deleting takes a right-click to
        // arm and a second to confirm.
        rail("warps");
        host.exec("click Admin 1 right");
        assertTrue(host.exec("click Admin 1 right").contains("[to Admin] [Arcadia] Warp spawn deleted."));

        System.setProperty("host.absent", "ftbessentials");
        assertFalse(railHas("warps"));
    }

    @Test
    void hologramsCreatedEditedMovedAndDeleted() {
        host.exec("move Admin 1 70 1");
        host.exec("click Admin " + slot(rail("holograms"), "| New hologram"));
        // In the typed line, the first word becomes the hologram name (hub) and the rest becomes
        // its first text line.
        assertTrue(host.exec("Admin: hub Welcome all").contains("1: minecraft:armor_stand | hub | overworld · 1, 70, 1 / Welcome all / Left: go there · Right: edit"));
        host.exec("click Admin 1 right");
        host.exec("click Admin 0");
        // The second line is typed with an "&6" colour code. The listed line shows "2. Second"
        // without it.
        assertTrue(has(host.exec("Admin: &6Second"), "5: minecraft:paper | 2. Second"));
        host.exec("move Admin 30 65 30");
        // Left-clicking slot 1 on this page moves the hologram to Admin's new position, which the
        // x of 30 below confirms.
        host.exec("click Admin 1");
        host.exec("click Admin 4 right");
        List<String> edited = host.exec("click Admin 4 right");
        assertTrue(edited.contains("4: minecraft:paper | 1. Second | Left: edit · Right twice: remove"), edited::toString);
        assertEquals(30.0, HologramsCompat.list().get(0).x());
        host.exec("click Admin 3");
        assertTrue(host.exec("click Admin 3").contains("[to Admin] [Arcadia] Hologram hub deleted."));
        // Five HOLOGRAM rows are expected, one each for the create, the added line, the move, the
        // removed line and the delete. The limit of 10 does not cut any of them off.
        assertEquals(5, AuditManager.byAction(AdminAction.HOLOGRAM, 10).size());

        System.setProperty("host.absent", "eliteholograms");
        assertFalse(railHas("holograms"));
    }

    @Test
    void arcadiaOverviewRunsCommandsAndDossierActs() {
        UUID bob = player("Bob").getUUID();
        // With 40 points and no other scores, Bob's dossier shows rank #1.
        ArcadiaGames.getScoreManager().addScore(bob, 40);
        PetManager.summon(bob, new PetManager.PetData("Rex", "WOLF", "EPIC", 3));
        host.exec("click Admin " + slot(rail("arcadia"), "| Start a random game"));
        // The audit detail for the rail button is the game command that was run.
        assertEquals("arcadia_games admin start random", AuditManager.byAction(AdminAction.ARCADIA, 1).get(0).payload().detail());
        List<String> dossier = seen(() -> ArcadiaPlayerMenu.open(player("Admin"), bob, "Bob"));
        assertTrue(dossier.contains("0: minecraft:target | Score: 40 | Rank: #1 / In the current game Yes / Opted out of games No"), dossier::toString);
        assertTrue(has(dossier, "| Rex (WOLF) | Rarity: epic / Bond: 3"), dossier::toString);
        // The removal click prints a refreshed dossier, so the recall slot is looked up in that
        // new output rather than the first one.
        List<String> after = host.exec("click Admin " + slot(dossier, "| Remove from the game"));
        host.exec("click Admin " + slot(after, "| Recall the pet"));
        assertFalse(ArcadiaGames.getParticipationManager().isParticipating(bob));
        assertEquals(null, PetManager.getActivePetData(bob));

        // The rail entry is checked with every mod in ArcadiaEcosystem.ALL hidden at once.
        System.setProperty("host.absent", String.join(",", ArcadiaEcosystem.ALL));
        assertFalse(railHas("arcadia"));
    }

    @Test
    void backpacksBrowsedAndEdited() {
        ServerPlayer bob = player("Bob");
        bob.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SophisticatedBackpacks.BACKPACK));
        // Bob uses the backpack once and then empties his hand. The page still lists that backpack
        // even though Bob no longer holds it.
        SophisticatedBackpacks.BACKPACK.use(bob.level(), bob, InteractionHand.MAIN_HAND);
        bob.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The 5 gold ingots in Admin's hand are what gets placed into the backpack on the contents
        // page.
        player("Admin").setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLD_INGOT, 5));
        assertTrue(has(seen(() -> BackpacksMenu.open(player("Admin"), bob.getUUID(), "Bob")), "0: sophisticatedbackpacks:backpack"));
        host.exec("click Admin 0");
        // Clicking slot 1 on the contents page puts the held stack into the backpack, where it
        // shows at slot 2, and empties Admin's hand.
        assertTrue(has(host.exec("click Admin 1"), "2: minecraft:gold_ingot x5"));
        assertTrue(player("Admin").getMainHandItem().isEmpty());
        host.exec("click Admin 2");
        // Clicking the stored stack takes all 5 ingots back into Admin's inventory slot 0.
        assertEquals(5, player("Admin").getInventory().getItem(0).getCount());
        host.exec("click Admin 0");
        // Giving the backpack takes two clicks on slot 0, and it ends up in Bob's inventory slot
        // 0.
        assertTrue(host.exec("click Admin 0").contains("[to Admin] [Arcadia] Backpack given to Bob."));
        assertEquals(SophisticatedBackpacks.BACKPACK, bob.getInventory().getItem(0).getItem());

        System.setProperty("host.absent", "sophisticatedbackpacks");
        // With the mod hidden, the page still opens but prints a not-installed line instead of
        // backpacks.
        assertTrue(has(seen(() -> BackpacksMenu.open(player("Admin"), bob.getUUID(), "Bob")), "Sophisticated Backpacks is not installed."));
    }

    @Test
    void teamsListedWithDetail() {
        UUID id = UUID.randomUUID();
        // A server-kind team with a known id is created, so the detail page can be checked for
        // that exact id.
        TeamManager.get().createTeam(Team.Kind.SERVER, id, "Staff");
        List<String> detail = host.exec("click Admin " + slot(rail("teams"), "| Staff | Server team"));
        assertTrue(detail.contains("0: minecraft:white_banner | Staff | Server team / " + id), detail::toString);

        System.setProperty("host.absent", "ftbteams");
        assertFalse(railHas("teams"));
    }
    @Test
    void muteHooksAndVanishedLeftOutOfAzLink() {
        UUID bob = player("Bob").getUUID();
        // A random game started by command includes Bob, which lets the mute below be seen
        // removing him.
        host.exec("/arcadia_games admin start random");
        assertTrue(ArcadiaGames.getParticipationManager().isParticipating(bob));
        // The mute lasts 60 000 ms. One call both takes Bob out of the game and marks him muted
        // through BridgeCompat.
        Sanctions.mute(player("Admin"), bob, "Bob", "spam", 60_000);
        assertFalse(ArcadiaGames.getParticipationManager().isParticipating(bob));
        assertTrue(BridgeCompat.isMuted(bob));
        Sanctions.unmute(player("Admin"), bob, "Bob");
        assertFalse(BridgeCompat.isMuted(bob));

        // AzLink sends its player list once a minute; the vanished Admin is left out of it.
        host.exec("key vanish");
        // 1200 ticks is one minute at 20 ticks per second, so exactly one AzLink send falls inside
        // the run.
        assertTrue(host.exec("tick 1200").contains("[azlink] players: Bob"));
    }

    /** I6: the hub's duty button saves the own inventory to PlayerSync and suspends it until off duty; hidden, the swap still works. */
    @Test
    void playerSyncSuspendedDuringDutySwap() throws InterruptedException {
        ServerPlayer admin = player("Admin");
        // The feather in slot 0 is how the test checks that the saved PlayerSync snapshot holds
        // Admin's own items.
        admin.getInventory().setItem(0, new ItemStack(Items.FEATHER));
        int duty = slot(seen(() -> StaffToolsMenu.open(admin)), "| Staff inventory");
        List<String> on = host.exec("click Admin " + duty);
        // Loading is asynchronous, so the test ticks up to 100 times, sleeping 10 ms after each,
        // until the loaded message appears.
        for (int i = 0; i < 100 && !has(on, "Staff inventory loaded"); i++, Thread.sleep(10)) on = host.exec("tick");
        // While on duty the player_synced tag is removed, and the snapshot is saved under the "on"
        // label.
        assertFalse(admin.entityTags().contains("player_synced"));
        assertEquals("adminpanel-staff-inventory-on", VanillaSync.saved(admin).label());
        assertTrue(VanillaSync.saved(admin).items().get(0).is(Items.FEATHER));
        host.exec("click Admin " + duty);
        // Going off duty puts the tag back and saves again under the "off" label.
        assertTrue(admin.entityTags().contains("player_synced"));
        assertEquals("adminpanel-staff-inventory-off", VanillaSync.saved(admin).label());

        System.setProperty("host.absent", "playersync");
        assertTrue(host.exec("click Admin " + duty).contains("[to Admin] [Arcadia] Staff inventory loaded; your own inventory is stored."));
        // With PlayerSync hidden the tag is left as it was, and the swap still stores the feather,
        // leaving slot 0 empty.
        assertTrue(admin.entityTags().contains("player_synced") && admin.getInventory().getItem(0).isEmpty());
    }

    /** I10: an item worn only in an Accessories slot is found by find-item and shown on the editor's extra tab; hidden, it is not. */
    @Test
    void accessorySlotsCountedByFindItem() {
        // The name tag is placed only in slot 1 of the "ring" accessories container, nowhere in
        // Bob's main inventory.
        AccessoriesCapability.get(player("Bob")).getContainers().get("ring").getAccessories().setItem(1, new ItemStack(Items.NAME_TAG, 2));
        assertTrue(has(host.exec("Admin: /arcadia_adminpanel finditem name tag"), "| Bob x2 | item.minecraft.name_tag / Extra slots: 2"));
        // Clicking Bob's find-item result opens his inventory editor, where slot 48 switches to
        // the extra-slots tab.
        host.exec("click Admin 0");
        assertTrue(has(host.exec("click Admin 48"), "3: minecraft:name_tag x2"));

        System.setProperty("host.absent", "accessories");
        assertFalse(has(host.exec("Admin: /arcadia_adminpanel finditem name tag"), "Bob"));
    }
}
