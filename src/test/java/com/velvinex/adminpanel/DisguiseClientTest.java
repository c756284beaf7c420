package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.properties.Property;
import com.velvinex.adminpanel.client.ClientChainState;
import com.velvinex.adminpanel.client.ClientDisguiseState;
import com.velvinex.adminpanel.client.ClientPanelLayouts;
import com.velvinex.adminpanel.network.S2CNameTagSync;
import com.velvinex.adminpanel.network.S2CNameTagUpdate;
import com.velvinex.adminpanel.util.ChainManager;
import com.velvinex.adminpanel.util.NameTagEffect;
import com.velvinex.adminpanel.util.NameTagStyle;

import host.Host;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Disguises seen by the tooltip mods (H5, D37), name tags on the client (H6), chain menus (D38, D39). */
class DisguiseClientTest {

    private Host host;

    @BeforeAll
    static void gameDir() throws Exception {
        System.setProperty("host.gameDir", Files.createTempDirectory("disguise").toString());
    }

    /** Admin (operator, the local client), Bob and Carol are online. */
    @BeforeEach
    void start() {
        host = Host.start();
        host.exec("join Admin op");
        host.exec("join Bob");
        host.exec("join Carol");
    }

    @AfterEach
    void stop() {
        host.exec("stop");
    }

    private ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    /** The slot whose printed line contains {@code text}. */
    private static int slot(List<String> out, String text) {
        for (String line : out) {
            if (line.contains(text) && !line.startsWith("[")) return Integer.parseInt(line.substring(0, line.indexOf(':')));
        }
        throw new AssertionError(text + " not in " + out);
    }

    /** Opens Bob's tools and the tool named {@code tool}. */
    private List<String> bobsTool(String tool) {
        List<String> players = host.exec("Admin: /arcadia_adminpanel");
        List<String> tools = host.exec("click Admin " + slot(players, "| Bob |") + " right");
        return host.exec("click Admin " + slot(tools, "| " + tool));
    }

    private List<String> search(String text) {
        host.exec("tick");
        ClientPanelLayouts.sendSearch(player("Admin").containerMenu.containerId, text);
        return host.exec("tick");
    }

    /** H5 / D37: a mob, a skin and a block disguise set from the menus show in Jade, WTHIT and TOP; clearing restores. */
    @Test
    void disguisesShowInTooltips() throws InterruptedException {
        assertEquals(List.of("[tooltip] jade: Bob", "[tooltip] wthit: Bob", "[tooltip] top: [entity minecraft:player] | Bob | 20/20"),
                host.exec("lookat Bob"));
        UUID bob = player("Bob").getUUID();

        bobsTool("Disguise");
        List<String> zombie = search("zombie");
        host.exec("click Admin " + slot(zombie, "| entity.minecraft.zombie"));
        assertEquals(List.of("[tooltip] jade: entity.minecraft.zombie", "[tooltip] wthit: entity.minecraft.zombie",
                "[tooltip] top: [entity minecraft:zombie] | entity.minecraft.zombie | minecraft | 20/20 | 2/2"),
                host.exec("lookat Bob"));
        // Scale and mob-name controls change what the client holds.
        host.exec("click Admin 48 right");
        host.exec("click Admin 50");
        assertEquals(0.75f, ClientDisguiseState.entryFor(bob).data().scale());
        assertTrue(ClientDisguiseState.entryFor(bob).data().showMobName());

        // An account that is not online is looked up; with no profile service reachable the admin is told it failed.
        List<String> said = new ArrayList<>(host.exec("click Admin " + slot(search("Nobody"), "| Nobody")));
        for (int i = 0; i < 100 && said.stream().noneMatch(l -> l.startsWith("[to Admin]")); i++) {
            Thread.sleep(10);
            said.addAll(host.exec("tick"));
        }
        assertTrue(said.stream().anyMatch(l -> l.endsWith("The skin could not be fetched. Try again later.")), said::toString);
        assertFalse(ClientDisguiseState.entryFor(bob).data().isSkin());

        // Carol's skin: the client draws Bob with it (DisguiseSkinMixin) and the tooltips name Carol.
        player("Carol").getGameProfile().properties().put("textures", new Property("textures", "Y2Fyb2w=", null));
        host.exec("click Admin " + slot(search("Carol"), "| Carol"));
        RemotePlayer seen = new RemotePlayer(Minecraft.getInstance().level, player("Bob").getGameProfile());
        assertEquals(Minecraft.getInstance().getSkinManager().getInsecureSkin(player("Carol").getGameProfile()), seen.getSkin());
        assertEquals(List.of("[tooltip] jade: Carol", "[tooltip] wthit: Carol",
                "[tooltip] top: [item minecraft:player_head] | Carol | 20/20"), host.exec("lookat Bob"));

        host.exec("click Admin 47");
        host.exec("click Admin " + slot(search("diamond_ore"), "| minecraft:diamond_ore /"));
        assertEquals(List.of("[tooltip] jade: block.minecraft.diamond_ore", "[tooltip] wthit: block.minecraft.diamond_ore",
                "[tooltip] top: [item minecraft:diamond_ore] | block.minecraft.diamond_ore | minecraft"), host.exec("lookat Bob"));

        assertTrue(host.exec("click Admin 46").stream().anyMatch(l -> l.startsWith("[sound Admin]")));
        assertNull(ClientDisguiseState.entryFor(bob));
        assertEquals("[tooltip] jade: Bob", host.exec("lookat Bob").get(0));
        assertFalse(seen.getSkin().texture().getPath().startsWith("skins/"));
        // Clearing again with nothing to clear does nothing (no sound, no broadcast).
        assertTrue(host.exec("click Admin 46").stream().noneMatch(l -> l.startsWith("[sound")));
    }

    /** H6: the client hides tags behind walls (not glass), by force or all, keeps exempt ones, and styles them. */
    @Test
    void nameTagsFollowTheServerSettings() {
        host.exec("move Admin 0 64 0");
        host.exec("move Bob 6 64 0");
        host.exec("move Carol 0 64 40");
        ServerPlayer bob = player("Bob");
        ServerPlayer carol = player("Carol");
        assertTrue(tags().containsAll(List.of("Bob", "Carol")), tags()::toString);

        ServerPlayNetworking.send(player("Admin"), new S2CNameTagSync(true, false, false, 32.0, Map.of(), Set.of(), Set.of()));
        assertEquals(List.of("Bob"), tags(), "Carol is past the distance");
        for (int y = 63; y <= 67; y++) for (int z = -1; z <= 1; z++) host.exec("setblock glass 3 " + y + " " + z);
        assertEquals(List.of("Bob"), tags(), "glass does not hide");
        for (int y = 63; y <= 67; y++) for (int z = -1; z <= 1; z++) host.exec("setblock stone 3 " + y + " " + z);
        assertEquals(List.of(), tags(), "a wall does");

        NameTagStyle red = new NameTagStyle(NameTagEffect.SOLID, List.of(0xFF5555), 3, false, false, false, false, false);
        ServerPlayNetworking.send(player("Admin"), new S2CNameTagUpdate(bob.getUUID(), true, red, true, false));
        assertEquals(List.of("Bob"), tags(), "exempt from hiding");
        Component tag = new EntityRenderer<Entity>(0.5F) { }.nameTag(bob, 36.0);
        assertEquals(ChatFormatting.RED, tag.getStyle().color());

        ServerPlayNetworking.send(player("Admin"), new S2CNameTagSync(false, false, false, 0, Map.of(), Set.of(), Set.of(carol.getUUID())));
        assertEquals(List.of("Bob"), tags(), "Carol's tag is forced hidden");
        ServerPlayNetworking.send(player("Admin"), new S2CNameTagSync(false, false, true, 0, Map.of(), Set.of(carol.getUUID()), Set.of()));
        assertEquals(List.of("Carol"), tags(), "all hidden but the exempt");
    }

    /** Names of the other players' tags in one frame of the local client. */
    private List<String> tags() {
        return host.exec("screen").stream().filter(l -> l.startsWith("[screen] world ") && !l.contains(" box "))
                .map(l -> l.substring(l.indexOf(' ', 15) + 1)).sorted().toList();
    }

    /** D38 / D39: chained from the menu (both told, client mirrors); the list frees one or all, never a changed pair. */
    @Test
    void chainMenus() {
        List<String> chain = bobsTool("Chain");
        List<String> made = host.exec("click Admin " + slot(chain, "| Carol"));
        assertTrue(made.stream().anyMatch(l -> l.startsWith("[to Bob]") && l.endsWith("You are now chained to Carol.")), made::toString);
        assertTrue(made.stream().anyMatch(l -> l.startsWith("[to Carol]") && l.endsWith("You are now chained to Bob.")), made::toString);
        assertEquals(1, ClientChainState.links().size());

        host.exec("click Admin 49");
        host.exec("click Admin 49");
        host.exec("click Admin 49");
        List<String> staff = host.exec("click Admin 50");
        List<String> list = host.exec("click Admin " + slot(staff, "| Chains"));
        int row = slot(list, "Bob <-> Carol");
        // Bob is re-chained to Admin while the list still shows Bob <-> Carol: that click frees nothing.
        ChainManager chains = ChainManager.getInstance();
        chains.chain(player("Bob").getUUID(), player("Admin").getUUID(), 5);
        List<String> stale = host.exec("click Admin " + row);
        assertTrue(chains.isChained(player("Bob").getUUID()));
        host.exec("click Admin " + slot(stale, "<->"));
        assertTrue(chains.isEmpty());
        assertEquals(List.of(), ClientChainState.links());

        chains.broadcast(host.server(), chains.chain(player("Bob").getUUID(), player("Carol").getUUID(), 5), true);
        host.exec("click Admin 49");
        host.exec("click Admin " + slot(staff, "| Chains"));
        host.exec("click Admin 47");
        assertTrue(chains.isEmpty());
        assertEquals(List.of(), ClientChainState.links());
    }
}
