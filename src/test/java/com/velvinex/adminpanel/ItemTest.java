/*
 * Exercises the ban hammer and the unicorn jail show, each test on a freshly started host. Helpers
 * put a hammer in a player's main hand, write jail.json into the panel config folder to set the
 * jail spot, and search printed lines for text. The hammer tests cover refusals, the time steps
 * sent by shift+scroll, the tooltip, jailing for the chosen time and release on a second use. The
 * show test counts ticks to when the swallow lands, checks that the display entities are cleared,
 * and that a target who logs out mid-show is still jailed. AdminConfig is a shared singleton, so
 * each test that depends on it sets jailUnicorn before Host.start.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.item.AdminPanelItems;
import com.velvinex.adminpanel.item.BanHammerItem;
import com.velvinex.adminpanel.item.JailUnicorn;
import com.velvinex.adminpanel.network.C2SBanHammerScroll;
import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.JailManager;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The ban hammer (E1, E2) and the jail unicorn show (E4). */
class ItemTest {

    static Path config;

    @BeforeAll
    static void gameDir() throws Exception {
        Path game = Files.createTempDirectory("items");
        System.setProperty("host.gameDir", game.toString());
        // Only the folder path; jailAt creates it and writes jail.json, so no jail location exists
        // until a test calls jailAt.
        config = game.resolve("config/arcadia/arcadiaadminpanel");
    }

    private static ServerPlayer hammerIn(Host host, String name) {
        ServerPlayer p = host.server().getPlayerList().getPlayerByName(name);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AdminPanelItems.BAN_HAMMER.get()));
        return p;
    }

    private static void jailAt(int x) throws Exception {
        Files.createDirectories(config);
        // Only x varies; the tests read it back as the jailed player's X coordinate, which shows
        // the teleport happened.
        Files.writeString(config.resolve("jail.json"),
                "{\"dimension\": \"minecraft:overworld\", \"x\": " + x + ", \"y\": 64, \"z\": 0, \"yaw\": 0, \"pitch\": 0}");
    }

    private static boolean saw(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    /** E2 + E3 on the local client: shift+scroll with the hammer steps the time, and the tooltip shows it. */
    @Test
    void scrollOnTheClientAndTooltip() {
        Host host = Host.start();
        host.exec("join Staff op");
        ServerPlayer staff = hammerIn(host, "Staff");
        // Without shift the wheel moves the hotbar off slot 0, so the hammer is no longer held;
        // "scroll -1" moves back to it before shift is pressed.
        host.exec("scroll 1");
        assertFalse(staff.getMainHandItem().getItem() instanceof BanHammerItem, "no shift: the hotbar scrolls");
        host.exec("scroll -1");
        staff.setShiftKeyDown(true);
        host.exec("scroll 1");
        // One shift+scroll up from the default of 30 minutes gives 60, which the tooltip shows as
        // "1 h".
        assertEquals(60, BanHammerItem.minutes(staff.getMainHandItem()));
        List<String> tip = Screen.getTooltipFromItem(Minecraft.getInstance(), staff.getMainHandItem())
                .stream().map(Component::getString).toList();
        assertTrue(tip.contains("Jail time: 1 h"), tip.toString());
        host.exec("stop");
    }

    /** E1 + E2: refusals, then jail for the selected time and release; the scroll steps the time. */
    @Test
    void hammerJailsAndReleases() throws Exception {
        // "off" makes the hammer jail at once, with no show.
        AdminConfig.get().jailUnicorn = "off";
        Host host = Host.start();
        host.exec("join Staff op");
        host.exec("join Helper op");
        host.exec("join Vic");
        ServerPlayer staff = hammerIn(host, "Staff");
        hammerIn(host, "Vic");
        UUID vic = host.server().getPlayerList().getPlayerByName("Vic").getUUID();

        // With no jail.json yet, the use is refused and nothing is recorded.
        assertTrue(saw(host.exec("use Staff Vic"), "No jail location is set"));
        assertFalse(JailManager.getInstance().isJailed(vic), "no jail location yet");
        jailAt(500);
        // Refusals in turn: a non-operator holding the hammer, a user aiming at himself, and a
        // target who is staff (Helper joined as an operator).
        assertTrue(saw(host.exec("use Vic Staff"), "not allowed to use the ban hammer"));
        assertTrue(saw(host.exec("use Staff Staff"), "cannot jail yourself"));
        assertTrue(saw(host.exec("use Staff Helper"), "Staff members cannot be jailed"));

        // E2: the client's shift+scroll: 30 min → 1 h, then clamped at both ends.
        ClientPlayNetworking.send(new C2SBanHammerScroll(true));
        assertEquals(60, BanHammerItem.minutes(staff.getMainHandItem()));
        for (int i = 0; i < 15; i++) ClientPlayNetworking.send(new C2SBanHammerScroll(false));
        assertEquals(5, BanHammerItem.minutes(staff.getMainHandItem()));
        for (int i = 0; i < 15; i++) ClientPlayNetworking.send(new C2SBanHammerScroll(true));
        assertEquals(10080, BanHammerItem.minutes(staff.getMainHandItem()));

        List<String> out = host.exec("use Staff Vic");
        assertTrue(JailManager.getInstance().isJailed(vic));
        assertTrue(saw(out, "7 d"), out.toString());
        assertEquals(500.0, host.server().getPlayerList().getPlayer(vic).getX());
        // The remaining time must lie in the last minute below 10080 minutes, because a little
        // time passes between the jailing and this read.
        long left = JailManager.getInstance().getJailEntry(vic).getRemainingMs();
        assertTrue(left > 10079 * 60_000L && left <= 10080 * 60_000L);

        // A second use on a player who is already jailed releases him.
        host.exec("use Staff Vic");
        assertFalse(JailManager.getInstance().isJailed(vic));
        host.exec("stop");
    }

    /** E4: the show jails at tick 43 and ends at 86; a logout mid-show still jails; leftovers go. */
    @Test
    void unicornShow() throws Exception {
        // "hammer" turns the show on for jailing with the hammer; the jail spot is at x 900.
        AdminConfig.get().jailUnicorn = "hammer";
        jailAt(900);
        Host host = Host.start();
        host.exec("join Boss op");
        host.exec("join Prey");
        host.exec("join Runner");
        hammerIn(host, "Boss");
        UUID prey = host.server().getPlayerList().getPlayerByName("Prey").getUUID();
        UUID runner = host.server().getPlayerList().getPlayerByName("Runner").getUUID();

        // The first use starts the show and warns the target on his action bar; a second use while
        // it runs is refused.
        assertTrue(saw(host.exec("use Boss Prey"), "[actionbar Prey] The ground rumbles"));
        assertTrue(saw(host.exec("use Boss Prey"), "already being swallowed"));
        // After 42 ticks the target is still free; tick 43 swallows and jails him with two item
        // displays present, and 43 more ticks (86 in all) remove both.
        assertTrue(saw(host.exec("tick 42"), "unicorn.neigh"));
        assertFalse(JailManager.getInstance().isJailed(prey));
        List<String> chomp = host.exec("tick");
        assertTrue(saw(chomp, "[actionbar Prey] You have been swallowed"), chomp.toString());
        assertTrue(JailManager.getInstance().isJailed(prey));
        assertEquals(2, displays(host));
        host.exec("tick 43");
        assertEquals(0, displays(host));

        // Runner leaves 10 ticks into his show, long before tick 43, yet is jailed, and no
        // displays stay behind.
        host.exec("use Boss Runner");
        host.exec("tick 10");
        host.exec("leave Runner");
        assertTrue(JailManager.getInstance().isJailed(runner));
        assertEquals(0, displays(host));

        // A tagged display left over from an earlier run is removed as it loads.
        Display.ItemDisplay stray = new Display.ItemDisplay(host.server().overworld());
        stray.addTag(JailUnicorn.TAG);
        host.server().overworld().addFreshEntity(stray);
        assertTrue(stray.isRemoved());
        host.exec("stop");
    }

    /**
     * Counts every ItemDisplay in the overworld, tagged or not, so any other display would also be
     * counted.
     */
    private static int displays(Host host) {
        int n = 0;
        for (Entity e : host.server().overworld().getAllEntities()) {
            if (e instanceof Display.ItemDisplay) n++;
        }
        return n;
    }
}
