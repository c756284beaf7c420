package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.client.ClientPanelLayouts;

import host.Host;
import host.Menus;
import host.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackStorage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Staff tools through the host: vanish, spectator, silent, duty inventory, back point, find item, inventories, give, summon, restores. */
class StaffToolsTest {

    private Host host;

    @BeforeAll
    static void gameDir() throws Exception {
        Path game = Files.createTempDirectory("stafftools");
        System.setProperty("host.gameDir", game.toString());
        Files.createDirectories(game.resolve("config/arcadia"));
        Files.writeString(game.resolve("config/arcadia/grades.json"), "{\"Hal\": \"helper\", \"Mo\": \"moderator\"}");
    }

    /** Admin (an operator, on the local client) and Bob are online. */
    @BeforeEach
    void start() {
        host = Host.start();
        host.exec("join Admin op");
        host.exec("join Bob");
    }

    @AfterEach
    void stop() {
        host.exec("stop");
    }

    private ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    private static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    /** The slot whose printed line contains {@code text}. */
    private static int slot(List<String> out, String text) {
        for (String line : out) {
            if (line.contains(text) && !line.startsWith("[")) return Integer.parseInt(line.substring(0, line.indexOf(':')));
        }
        throw new AssertionError(text + " not in " + out);
    }

    /** The local client presses KEY; the key mapping is read on the next client tick. */
    private List<String> key(String key) {
        host.exec("press " + key);
        return host.exec("tick");
    }

    private List<String> hub(String name) {
        host.exec(name + ": /arcadia_adminpanel");
        return host.exec("click " + name + " 50");
    }

    /** Runs {@code line}, then ticks until a line containing {@code text} is printed (background loads answer on a tick). */
    private List<String> tickUntil(String line, String text) throws InterruptedException {
        List<String> seen = new ArrayList<>(host.exec(line));
        for (int i = 0; i < 100 && !has(seen, text); i++) {
            seen.addAll(host.exec("tick"));
            Thread.sleep(10);
        }
        assertTrue(has(seen, text), seen::toString);
        return seen;
    }

    /** H1: F6 or the hub toggles vanish; the vanished staffer shows no tab-list name and cannot be reported. */
    @Test
    void vanishByKeyOrHubHidesTheStaffer() {
        assertTrue(key("F6").contains("[to Admin] [Arcadia] Admin is now vanished."));
        assertEquals(List.of("[tab] ", "[tab] Bob"), host.exec("tab"));
        assertTrue(host.exec("Bob: /report Admin flying").contains("[to Bob] [Arcadia] That player is not online."));
        List<String> toggled = host.exec("click Admin " + slot(hub("Admin"), "| Vanish"));
        assertTrue(toggled.contains("[to Admin] [Arcadia] Admin is visible again."), toggled::toString);
        assertEquals(List.of("[tab] Admin", "[tab] Bob"), host.exec("tab"));
    }

    /** H1: a player's client (Bob's, here the local one) draws the vanished staffer again only once visible. */
    @Test
    void vanishedStafferIsNotDrawnOnAPlayersClient() {
        host.exec("leave Admin");
        host.exec("leave Bob");
        host.exec("join Bob");
        host.exec("join Admin op");
        host.exec("move Admin 3 64 3");
        host.exec("click Admin " + slot(hub("Admin"), "| Vanish"));
        host.exec("tick");
        assertFalse(has(host.exec("screen"), " Admin"));
        host.exec("click Admin " + slot(hub("Admin"), "| Vanish"));
        host.exec("tick");
        assertTrue(has(host.exec("screen"), "[screen] world 3.0,66.3,3.0 Admin"));
    }

    /** H2: F7 on and off returns to the origin and the previous mode; logout and server stop end a session. */
    @Test
    void spectatorModeReturnsToOriginAndMode() {
        ServerPlayer admin = player("Admin");
        admin.setGameMode(GameType.CREATIVE);
        host.exec("move Admin 10 80 10");
        assertTrue(key("F7").contains("[to Admin] [Arcadia] Spectator mode on (you were in Creative)."));
        assertEquals(GameType.SPECTATOR, admin.gameMode.getGameModeForPlayer());
        host.exec("move Admin 500 90 500");
        assertTrue(key("F7").contains("[to Admin] [Arcadia] Spectator mode off: back in Creative."));
        assertEquals(List.of(10.0, 80.0, GameType.CREATIVE), List.of(admin.getX(), admin.getY(), admin.gameMode.getGameModeForPlayer()));

        key("F7");
        host.exec("move Admin 500 90 500");
        host.exec("leave Admin");
        assertEquals(List.of(10.0, GameType.CREATIVE), List.of(admin.getX(), admin.gameMode.getGameModeForPlayer()));
        host.exec("join Admin op");
        ServerPlayer again = player("Admin");
        assertTrue(key("F7").contains("[to Admin] [Arcadia] Spectator mode on (you were in Creative)."));
        host.exec("stop");
        assertEquals(GameType.CREATIVE, again.gameMode.getGameModeForPlayer());
        host = Host.start();
    }

    /** H3: F10 toggles silent mode. */
    @Test
    void silentModeKey() {
        assertTrue(key("F10").contains("[to Admin] [Arcadia] Silent mode on."));
        assertTrue(key("F10").contains("[to Admin] [Arcadia] Silent mode off."));
    }

    /** H4: the hub's duty button stores the own inventory, loads the staff kit, and swaps back. */
    @Test
    void dutyInventoryFromTheHub() throws InterruptedException {
        ServerPlayer admin = player("Admin");
        admin.getInventory().setItem(0, new ItemStack(Items.FEATHER, 5));
        int duty = slot(hub("Admin"), "| Staff inventory");
        tickUntil("click Admin " + duty, "[to Admin] [Arcadia] Staff inventory loaded");
        assertFalse(admin.getInventory().getItem(0).is(Items.FEATHER));
        admin.getInventory().setItem(3, new ItemStack(Items.BOOK));
        assertTrue(host.exec("click Admin " + duty).contains("[to Admin] [Arcadia] Your own inventory is back."));
        assertEquals(5, admin.getInventory().getItem(0).getCount());
        assertTrue(admin.getInventory().getItem(3).isEmpty());
    }

    /** H11: a census teleport leaves a return point that {@code back} goes to. */
    @Test
    void panelTeleportLeavesAReturnPoint() {
        ServerPlayer admin = player("Admin");
        assertTrue(host.exec("Admin: /arcadia_adminpanel back").contains("[to Admin] [Arcadia] No return point yet."));
        host.exec("move Admin 7 65 -3");
        host.exec("spawn cow 100 64 100");
        host.exec("click Admin " + slot(host.exec("Admin: /arcadia_adminpanel census"), "cow"));
        assertEquals(100.0, admin.getX());
        assertTrue(host.exec("Admin: /arcadia_adminpanel back").contains("[to Admin] [Arcadia] Back where you were before the teleport."));
        assertEquals(List.of(7.0, 65.0, -3.0), List.of(admin.getX(), admin.getY(), admin.getZ()));
    }

    /** D12, B5, D5: find by words, #tag and @mod; the holder's inventory opens read-only; the editor moves items. */
    @Test
    void findItemAndInventories() {
        ServerPlayer bob = player("Bob");
        bob.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        bob.getEnderChestInventory().setItem(0, new ItemStack(Items.ZOMBIE_HEAD, 2));
        assertTrue(host.exec("Admin: /arcadia_adminpanel finditem iron sword").contains(
                "0: minecraft:player_head | Bob x1 | item.minecraft.iron_sword / Inventory: 1 / Click: view the inventory"));
        // A tag alone counts only the tagged items (the two heads, not the sword).
        assertTrue(has(host.exec("Admin: /arcadia_adminpanel finditem #skulls"), "| Bob x2 | item.minecraft.zombie_head / Ender chest: 2"));
        assertTrue(has(host.exec("Admin: /arcadia_adminpanel finditem @minecraft"), "| Bob x3 |"));

        List<String> view = host.exec("click Admin 0");
        assertEquals("[menu Admin] Inventory: Bob", view.get(0));
        host.exec("click Admin 0");
        assertTrue(bob.getInventory().getItem(0).is(Items.IRON_SWORD), "read-only");

        host.exec("Admin: /arcadia_adminpanel");
        List<String> detail = host.exec("click Admin 1");
        host.exec("click Admin " + slot(detail, "| Inventory"));
        host.exec("click Admin 0");
        ServerPlayer admin = player("Admin");
        assertTrue(bob.getInventory().getItem(0).isEmpty());
        assertTrue(admin.getInventory().getItem(0).is(Items.IRON_SWORD));
        // The ender chest tab; the admin's hotbar slot 0 is menu slot 81.
        host.exec("click Admin 47");
        host.exec("click Admin 81");
        assertTrue(bob.getEnderChestInventory().getItem(1).is(Items.IRON_SWORD));
    }

    /** D30, D31: give one or a stack to a target or oneself; summon one or five mobs in front of the target. */
    @Test
    void giveAndSummon() {
        host.exec("Admin: /arcadia_adminpanel");
        List<String> tools = host.exec("click Admin 1 right");
        List<String> items = host.exec("click Admin " + slot(tools, "| Items"));
        assertTrue(host.exec("click Admin " + slot(items, "minecraft:iron_sword")).contains(
                "[to Admin] [Arcadia] Gave 1 × minecraft:iron_sword to Bob."));
        assertTrue(has(host.exec("click Admin " + slot(items, "minecraft:bone") + " right"), "Gave 64 × minecraft:bone to Bob."));
        ServerPlayer bob = player("Bob");
        assertEquals(64, bob.getInventory().getItem(1).getCount());
        // Only 4 bones fit: the other 60 are dropped at Bob.
        for (int i = 2; i < 36; i++) bob.getInventory().setItem(i, new ItemStack(Items.LODESTONE, 64));
        bob.getInventory().getItem(1).setCount(60);
        host.exec("click Admin " + slot(items, "minecraft:bone") + " right");
        int dropped = 0;
        for (Entity e : bob.level().getAllEntities()) {
            if (e instanceof ItemEntity d && d.getItem().is(Items.BONE)) dropped += d.getItem().getCount();
        }
        assertEquals(60, dropped, "the rest of the stack is dropped");

        host.exec("click Admin 49");
        List<String> summon = host.exec("click Admin " + slot(tools, "| Summon"));
        int cow = slot(summon, "minecraft:cow");
        assertTrue(host.exec("click Admin " + cow).contains("[to Admin] [Arcadia] Summoned 1 × minecraft:cow near Bob."));
        assertTrue(has(host.exec("click Admin " + cow + " right"), "Summoned 5 × minecraft:cow near Bob."));
        int cows = 0;
        for (Entity e : bob.level().getAllEntities()) {
            if (e.getType() == EntityType.COW && e.distanceToSqr(bob.getX(), bob.getY(), bob.getZ()) < 16) cows++;
        }
        assertEquals(6, cows);

        Out.drain();
        ClientPanelLayouts.sendNavigate("items");
        Menus.flush();
        assertTrue(host.exec("click Admin 0").stream().anyMatch(l -> l.endsWith("to Admin.")));
    }

    /** D58, D59: death snapshots and duty backups are listed and one is put back. */
    @Test
    void deathSnapshotAndBackupRestore() throws InterruptedException {
        ServerPlayer bob = player("Bob");
        bob.getInventory().setItem(0, new ItemStack(Items.SHEARS));
        bob.hurtServer(bob.level(), new DamageSource("generic", null), 100F);
        bob.getInventory().setItem(0, ItemStack.EMPTY);
        host.exec("Admin: /arcadia_adminpanel");
        List<String> detail = host.exec("click Admin 1");
        tickUntil("click Admin " + slot(detail, "| Death snapshots"), "0: minecraft:skeleton_skull | death ");
        assertTrue(has(host.exec("click Admin 0"), "restored onto Bob."));
        assertTrue(bob.getInventory().getItem(0).is(Items.SHEARS));

        ServerPlayer admin = player("Admin");
        admin.getInventory().setItem(0, new ItemStack(Items.BONE, 5));
        tickUntil("click Admin " + slot(hub("Admin"), "| Staff inventory"), "Staff inventory loaded");
        host.exec("Admin: /arcadia_adminpanel");
        tickUntil("click Admin " + slot(host.exec("click Admin 0"), "| Inventory backups"), "0: minecraft:shulker_box | staff_personal ");
        host.exec("click Admin 0");
        assertEquals(5, admin.getInventory().getItem(0).getCount());
    }

    /** I10: a death snapshot keeps the contents of the backpacks carried, and restoring it writes them back. */
    @Test
    void deathSnapshotKeepsBackpackContents() throws InterruptedException {
        ServerPlayer bob = player("Bob");
        bob.getInventory().setItem(0, new ItemStack(SophisticatedBackpacks.BACKPACK));
        SophisticatedBackpacks.BACKPACK.use(bob.level(), bob, InteractionHand.MAIN_HAND);
        UUID id = bob.getInventory().getItem(0).get(SophisticatedBackpacks.STORAGE_UUID);
        BackpackStorage.get().getBackpackContents(id).orElseThrow().putString("note", "kept");
        bob.hurtServer(bob.level(), new DamageSource("generic", null), 100F);
        BackpackStorage.get().setBackpackContents(id, new CompoundTag());
        host.exec("Admin: /arcadia_adminpanel");
        tickUntil("click Admin " + slot(host.exec("click Admin 1"), "| Death snapshots"), "0: minecraft:skeleton_skull | death ");
        host.exec("click Admin 0");
        UUID restored = bob.getInventory().getItem(0).get(SophisticatedBackpacks.STORAGE_UUID);
        assertEquals("kept", BackpackStorage.get().getBackpackContents(restored).orElseThrow().getStringOr("note", ""));
    }

    /** Refusals: a helper has no vanish, silent, find item or inventory editing; a player has no spectate. */
    @Test
    void refusals() {
        host.exec("leave Admin");
        host.exec("join Hal");
        assertFalse(has(key("F6"), "vanished"));
        assertFalse(has(key("F10"), "Silent"));
        assertFalse(has(hub("Hal"), "| Vanish"));
        assertTrue(has(host.exec("Hal: /arcadia_adminpanel finditem sword"), "<--[HERE]"));
        assertTrue(has(host.exec("Bob: /arcadia_adminpanel spectate Hal"), "<--[HERE]"));
        assertTrue(host.exec("Hal: /arcadia_adminpanel spectate Nobody").contains("[to Hal] [Arcadia] That player is offline."));

        host.exec("join Mo");
        ServerPlayer bob = player("Bob");
        bob.getInventory().setItem(0, new ItemStack(Items.SHEARS));
        host.exec("Mo: /arcadia_adminpanel");
        List<String> detail = host.exec("click Mo 1");
        host.exec("click Mo " + slot(detail, "| Inventory"));
        host.exec("click Mo 0");
        assertTrue(bob.getInventory().getItem(0).is(Items.SHEARS), "Mo may look but not move");
    }
}
