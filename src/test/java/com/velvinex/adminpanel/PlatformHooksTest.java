/*
 * Checks that game actions fire events on the shared `PanelEventBus` and that listeners can change
 * or stop those actions. Each test starts its own host and stops it at the end. `vetoHooks` makes
 * every listener read one flag, so the same place, command, drop, pickup and teleport actions can
 * first be blocked and then allowed. `containerOpenAndTabName` records menu-open events and
 * renames one player through the tab-list event, leaving the other player's name unchanged.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.platform.PanelEventBus;
import com.velvinex.adminpanel.platform.event.BlockEvent;
import com.velvinex.adminpanel.platform.event.CommandEvent;
import com.velvinex.adminpanel.platform.event.EntityTeleportEvent;
import com.velvinex.adminpanel.platform.event.ItemEntityPickupEvent;
import com.velvinex.adminpanel.platform.event.ItemTossEvent;
import com.velvinex.adminpanel.platform.event.PlayerContainerEvent;
import com.velvinex.adminpanel.platform.event.PlayerEvent;

import host.Host;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.TriState;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The platform mixins: veto hooks (A5), the container-open event (A6) and the tab-list name (A7). */
class PlatformHooksTest {

    @BeforeAll
    static void gameDir() throws Exception {
        // One temporary game directory is set for the class before either test starts its host.
        System.setProperty("host.gameDir", Files.createTempDirectory("hooks").toString());
    }

    /** A5: a veto on place, command, toss, pickup and teleport stops each; without it they happen. */
    @Test
    void vetoHooks() {
        Host host = Host.start();
        // All five listeners read this flag when their event fires, so flipping it switches every
        // veto without registering them again.
        AtomicBoolean veto = new AtomicBoolean(true);
        PanelEventBus bus = PanelEventBus.BUS;
        bus.addListener(BlockEvent.EntityPlaceEvent.class, e -> e.setCanceled(veto.get()));
        bus.addListener(CommandEvent.class, e -> e.setCanceled(veto.get()));
        bus.addListener(ItemTossEvent.class, e -> e.setCanceled(veto.get()));
        // Pickup is vetoed through a tri-state instead of a cancel: FALSE refuses the pickup,
        // DEFAULT leaves the decision to the game.
        bus.addListener(ItemEntityPickupEvent.Pre.class, e -> e.setCanPickup(veto.get() ? TriState.FALSE : TriState.DEFAULT));
        bus.addListener(EntityTeleportEvent.class, e -> e.setCanceled(veto.get()));
        host.exec("join Bob");
        ServerPlayer bob = host.server().getPlayerList().getPlayerByName("Bob");
        BlockPos spot = new BlockPos(2, 64, 0);

        // Bob holds three stone: with the veto on, both place and drop leave 3 in hand; with it
        // off, one is placed and one dropped, leaving 1.
        host.exec("hold Bob stone 3");
        host.exec("place Bob 2 64 0");
        assertTrue(bob.level().getBlockState(spot).isAir());
        // A vetoed command prints nothing, not even the unknown-command error that appears once
        // the veto is lifted.
        assertEquals(List.of(), host.exec("Bob: /nosuchcommand"));
        host.exec("drop Bob");
        assertEquals(3, bob.getMainHandItem().getCount());
        // A vetoed teleport returns false and Bob stays at x 0.
        assertFalse(bob.teleportTo(host.server().overworld(), 50, 64, 50, java.util.Set.of(), 0, 0, true));
        assertEquals(0, bob.getX());

        veto.set(false);
        host.exec("place Bob 2 64 0");
        assertTrue(bob.level().getBlockState(spot).is(Blocks.STONE));
        assertFalse(host.exec("Bob: /nosuchcommand").isEmpty());
        host.exec("drop Bob");
        assertEquals(1, bob.getMainHandItem().getCount());
        assertEquals(1, items(bob).size());
        veto.set(true);
        // With the veto back on, the one dropped stack remains on the ground.
        host.exec("pickup Bob");
        assertEquals(1, items(bob).size());
        veto.set(false);
        host.exec("pickup Bob");
        assertEquals(0, items(bob).size());
        // Once the veto is off, this teleport overload is not stopped.
        bob.teleportTo(5, 64, 5);
        assertEquals(5, bob.getX());
        host.exec("stop");
    }

    private static List<ItemEntity> items(ServerPlayer p) {
        List<ItemEntity> out = new ArrayList<>();
        p.level().getAllEntities().forEach(e -> {
            // Removed entities are skipped, so a picked-up item no longer counts.
            if (e instanceof ItemEntity i && !i.isRemoved()) out.add(i);
        });
        return out;
    }

    /** A6 and A7: an opened menu is announced with the new menu; a listener renames a player in the tab list. */
    @Test
    void containerOpenAndTabName() {
        Host host = Host.start();
        List<Object> opened = new ArrayList<>();
        // The recorded object is the container carried by the event, which must be the player's
        // new menu.
        PanelEventBus.BUS.addListener(PlayerContainerEvent.Open.class, e -> opened.add(e.getContainer()));
        PanelEventBus.BUS.addListener(PlayerEvent.TabListNameFormat.class, e -> {
            // Only Cleo matches, so Dan's tab entry keeps the plain name.
            if (e.getEntity().getName().getString().equals("Cleo")) e.setDisplayName(Component.literal("[Staff] Cleo"));
        });
        host.exec("join Cleo");
        host.exec("join Dan");
        ServerPlayer cleo = host.server().getPlayerList().getPlayerByName("Cleo");
        // Opening a six-row chest must fire exactly one `Open` event carrying this same menu.
        cleo.openMenu(new SimpleMenuProvider((id, inv, p) -> ChestMenu.sixRows(id, inv), Component.literal("Chest")));
        assertEquals(List.of(cleo.containerMenu), opened);
        assertEquals(List.of("[tab] [Staff] Cleo", "[tab] Dan"), host.exec("tab"));
        host.exec("stop");
    }
}
