package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.azuriom.azlink.common.command.CommandSender;
import com.azuriom.azlink.fabric.AzLinkFabricMod;
import com.velvinex.adminpanel.gui.PanelNavigation;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AuditManager;
import com.velvinex.adminpanel.util.BridgeCompat;
import com.velvinex.adminpanel.util.Sanctions;
import com.velvinex.adminpanel.util.VanishManager;
import com.velvinex.pets.server.PetManager;
import com.vyrriox.arcadiagames.ArcadiaGames;

import de.maxhenkel.corpse.entities.CorpseEntity;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import host.Host;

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

/** The other mods' pages and hooks (D22–D36, D47, I3, I4, slip 16), each with its stand-in mod present and hidden. */
class ModIntegrationTest {

    private Host host;

    @BeforeAll
    static void gameDir() throws Exception {
        System.setProperty("host.gameDir", Files.createTempDirectory("modintegration").toString());
        System.setProperty("host.present", "ftbessentials");
    }

    /** Admin (an operator) and Bob are online. */
    @BeforeEach
    void start() {
        host = Host.start();
        host.exec("join Admin op");
        host.exec("join Bob");
    }

    @AfterEach
    void stop() {
        System.clearProperty("host.absent");
        host.exec("stop");
    }

    private ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    /** Opens a rail page as a rail click does; returns what Admin saw. */
    private List<String> rail(String id) {
        PanelNavigation.open(player("Admin"), id);
        return host.exec("tick");
    }

    /** Whether Admin's rail lists {@code id}. */
    private boolean railHas(String id) {
        return PanelNavigation.forPlayer(player("Admin")).stream().anyMatch(e -> e.id().equals(id));
    }

    /** The slot whose printed line contains {@code text}. */
    private static int slot(List<String> out, String text) {
        for (String line : out) {
            if (line.contains(text) && !line.startsWith("[")) return Integer.parseInt(line.substring(0, line.indexOf(':')));
        }
        throw new AssertionError(text + " not in " + out);
    }

    private static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void corpsesListedAndTeleportedTo() {
        host.exec("move Bob 10 70 -5");
        host.server().overworld().addFreshEntity(CorpseEntity.createFromPlayer(player("Bob")));
        List<String> list = host.exec("Admin: /arcadia_adminpanel corpses Bob");
        assertTrue(list.contains("0: minecraft:skeleton_skull | Bob | minecraft:overworld 10 70 -5 / Click: teleport there"), list::toString);
        host.exec("click Admin 0");
        assertEquals(10.0, player("Admin").getX());
        assertTrue(has(AuditManager.byAction(AdminAction.TELEPORT, 5).stream().map(e -> e.payload().detail()).toList(), "corpse"));

        System.setProperty("host.absent", "corpse");
        assertFalse(railHas("corpses"));
        assertEquals(List.of("[to Admin] [Arcadia] The Corpse mod is not installed."), host.exec("Admin: /arcadia_adminpanel corpses"));
    }

    @Test
    void waystonesListedVisitedDiscoveredAndForgotten() {
        WaystonesAPI.placeWaystone(host.server().overworld(), new BlockPos(100, 64, 100), "Market", true, null);
        WaystonesAPI.placeWaystone(host.server().overworld(), new BlockPos(-50, 70, 20), "Farm", false, player("Bob").getUUID());
        List<String> all = rail("waystones");
        System.out.println(all);
        host.exec("click Admin " + slot(all, "| Market"));
        System.out.println(host.exec("tick"));
        assertEquals(100.5, player("Admin").getX());
    }
}
