package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvinex.adminpanel.anticheat.AllowedMods;
import com.velvinex.adminpanel.anticheat.AntiCheat;
import com.velvinex.adminpanel.anticheat.SuspicionLog;
import com.velvinex.adminpanel.client.ClientPanelLayouts;
import com.velvinex.adminpanel.gui.AllowedModsMenu;
import com.velvinex.adminpanel.gui.AntiCheatMenu;
import com.velvinex.adminpanel.gui.ClientModsMenu;
import com.velvinex.adminpanel.util.AdminAction;
import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.AuditManager;

import host.Host;
import host.Menus;
import host.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The anticheat's review side through the host: the menus, the switch, the budget, and the remaining detections. */
class AntiCheatMenuTest {

    static Path game;
    static Host host;

    @BeforeAll
    static void gameDir() throws Exception {
        game = Files.createTempDirectory("acmenu");
        System.setProperty("host.gameDir", game.toString());
        // FTB Essentials (flight, speed) is installed, so the modpack profile has decisions to show.
        System.setProperty("host.present", "ftbessentials");
        // Mod is a moderator: may review, may not manage.
        Files.createDirectories(game.resolve("config/arcadia"));
        Files.writeString(game.resolve("config/arcadia/grades.json"), "{\"Mod\": \"moderator\"}");
        // The console sends packets and digs far faster than the wall clock, which only these judge.
        AdminConfig.get().anticheatChecks.put("timer", false);
        AdminConfig.get().anticheatChecks.put("fast_break", false);
    }

    /** Boots a server with staff member Sam (the local client) online and the named players past their join grace. */
    private static void server(String... players) {
        host = Host.start();
        host.exec("join Sam op");
        for (String p : players) host.exec("join " + p);
        host.exec("tick 101");
    }

    @AfterEach
    void stop() {
        host.exec("stop");
    }

    private static ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    /** What players saw while {@code action} ran (a rail click, a menu opened). */
    private static List<String> seen(Runnable action) {
        Out.drain();
        action.run();
        Menus.flush();
        return Out.drain();
    }

    private static List<String> rail(String id) {
        return seen(() -> ClientPanelLayouts.sendNavigate(id));
    }

    private static boolean has(List<String> lines, String part) {
        return lines.stream().anyMatch(l -> l.contains(part));
    }

    private static long alerts(List<String> lines, String name, String detection) {
        return lines.stream().filter(l -> l.startsWith("[to Sam]") && l.contains(name + " flagged for " + detection + " (")).count();
    }

    private static boolean audited(String detail) {
        return AuditManager.byAction(AdminAction.CLIENT_MODS, 20).stream().anyMatch(e -> e.payload().detail().contains(detail));
    }

    private static String config() throws Exception {
        return Files.readString(game.resolve("config/arcadia/arcadiaadminpanel/config.json"));
    }

    /** F1, F13: slot 46 turns the engine off and on (saved, audited); switching on rescans the modpack, shown in slot 47; a moderator is refused. */
    @Test
    void masterSwitchAndModpackStatus() throws Exception {
        server("Mod");
        assertTrue(has(rail("anticheat"), "| Engine status | Cost: "));
        List<String> off = host.exec("click Sam 46");
        assertTrue(off.contains("[to Sam] [Arcadia] Anticheat is now off."), off::toString);
        assertTrue(has(off, "47: minecraft:clock | Engine status | The engine is off."));
        assertTrue(config().contains("\"anticheatEnabled\": false") && audited("anti-cheat switched off"));

        AdminConfig.get().anticheatForceChecks.add("fly");
        List<String> on = host.exec("click Sam 46");
        assertTrue(on.contains("[to Sam] [Arcadia] Anticheat is now on."), on::toString);
        assertTrue(has(on, "2 player(s) watched / Modpack adjustments / ") && has(on, "/ off: scaffold - flight (ftbessentials)"), on::toString);
        assertTrue(has(on, "forced: fly - forced on despite flight (ftbessentials), reporting only"), on::toString);
        assertTrue(config().contains("\"anticheatEnabled\": true") && audited("anti-cheat switched on"));

        List<String> modView = seen(() -> AntiCheatMenu.openOverview(player("Mod")));
        assertTrue(has(modView, "46: minecraft:redstone_torch | Anticheat | on") && !has(modView, "Click: switch"), modView::toString);
        assertTrue(host.exec("click Mod 46").isEmpty());
        assertTrue(AntiCheat.isEnabled());
        AdminConfig.get().anticheatForceChecks.clear();
    }

    /** F3: a crowd arriving costs more than the budget (0 reads as the 50 µs floor): checks are shed, then the engine turns itself off. */
    @Test
    void overBudgetEngineTurnsItselfOff() throws Exception {
        AdminConfig.Data c = AdminConfig.get();
        c.anticheatBudgetMicros = 0;
        c.anticheatAutoDisableSeconds = 1;
        try {
            server();
            for (int i = 0; i < 400; i++) host.exec("join P" + i);
            List<String> out = new ArrayList<>();
            boolean shed = false;
            long start = System.currentTimeMillis();
            // Ticks at a server's pace, 20 a second: the auto-off counts seconds, the cost is averaged over ticks.
            while (AntiCheat.isEnabled() && System.currentTimeMillis() - start < 5_000) {
                out.addAll(host.exec("tick"));
                shed |= AntiCheat.shedding();
                Thread.sleep(50);
            }
            assertTrue(shed);
            assertTrue(has(out, "[to Sam] [Arcadia] Anti-cheat switched itself off: "), out::toString);
            assertTrue(config().contains("\"anticheatEnabled\": false"));
            rail("anticheat");
            List<String> on = host.exec("click Sam 46");
            assertTrue(has(on, "| Engine status | Cost: 0 µs/tick / 401 player(s) watched") && !has(on, "Over budget"), on::toString);
        } finally {
            c.anticheatBudgetMicros = 2000;
            c.anticheatAutoDisableSeconds = 30;
            c.anticheatEnabled = true;
        }
    }

    /** F7: logging out right after a PvP hit, twice, is COMBAT_LOG; logging out unhurt is not. */
    @Test
    void combatLog() {
        server("Fay", "Vic", "Lou");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            out.addAll(host.exec("attack Fay Vic"));
            out.addAll(host.exec("leave Vic"));
            out.addAll(host.exec("leave Lou"));
            host.exec("join Vic");
            host.exec("join Lou");
            out.addAll(host.exec("tick 101"));
        }
        assertEquals(1, alerts(out, "Vic", "combat log"), out::toString);
        assertEquals(0, alerts(out, "Lou", "combat log"));
    }

    /** Breaks the block at x y z by digging it for {@code ticks} ticks; what was printed. */
    private static List<String> dig(String name, String block, String xyz, int ticks) {
        host.exec("setblock " + block + " " + xyz);
        host.exec("dig " + name + " start " + xyz);
        host.exec("tick " + ticks);
        return host.exec("dig " + name + " stop " + xyz);
    }

    /** F6 XRAY: 8 diamonds in 60 blocks below the ceiling is flagged; the same digging above the ceiling is not. */
    @Test
    void xrayFromOreHeavyDigging() {
        AdminConfig.get().anticheatXrayMinBlocks = 50;
        server("Ore", "High");
        host.exec("move Ore 0 10 0");
        host.exec("move High 0 40 5");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            boolean ore = i >= 52;
            out.addAll(dig("Ore", ore ? "diamond_ore" : "dirt", "1 10 0", ore ? 70 : 12));
            out.addAll(dig("High", ore ? "diamond_ore" : "dirt", "1 40 5", ore ? 70 : 12));
        }
        assertTrue(host.server().overworld().getBlockState(new net.minecraft.core.BlockPos(1, 10, 0)).isAir());
        assertEquals(1, alerts(out, "Ore", "x-ray"), out::toString);
        assertTrue(has(out, "8 diamond in 60 blocks mined"));
        assertEquals(0, alerts(out, "High", "x-ray"));
    }

    /** F8 CHEAT_MOD, D52, D41, F12: registered channels name the client's mods; the client-mods page shows brands and reports; an allowed mod is removed from its page. */
    @Test
    void clientModsChannelsAndAllowedMods() throws Exception {
        server("Fay", "Vic", "Mod");
        host.exec("brand Vic fabric");
        assertEquals(0, alerts(host.exec("channels Vic fabric:registry sodium:config"), "Vic", "cheat mod"));
        List<String> out = host.exec("channels Fay sodium:config freecam:sync");
        assertEquals(1, alerts(out, "Fay", "cheat mod"), out::toString);

        List<String> page = rail("clientmods");
        assertTrue(has(page, "| Fay | No brand declared / cheat mod / installed: freecam / "), page::toString);
        assertTrue(has(page, "| Vic | Brand: fabric / Click: view the log"), page::toString);
        assertTrue(has(page, "47: minecraft:paper | Client mods | Declared mods and channels are checked by the anticheat."));

        assertTrue(AllowedMods.add("freecam"));
        List<String> allowed = host.exec("click Sam 51");
        assertTrue(allowed.contains("0: minecraft:lime_dye | freecam | Click: remove"), allowed::toString);
        seen(() -> AllowedModsMenu.open(player("Mod")));
        assertTrue(host.exec("click Mod 0").isEmpty());
        List<String> removed = host.exec("click Sam 0");
        assertTrue(removed.contains("[to Sam] [Arcadia] freecam removed from the allowed mods."), removed::toString);
        assertFalse(AllowedMods.isAllowed("freecam") || config().contains("\"freecam\""));
        assertTrue(audited("allowed mod removed: freecam"));
        assertTrue(host.exec("click Sam 49").get(0).equals("[menu Sam] Client mods"));
    }

    /** D52, F12: a right click on a client-mods row allows the mods reported for that player; a moderator's does nothing. */
    @Test
    void clientModsRowAllowsItsMods() throws Exception {
        server("Gil", "Mod");
        host.exec("channels Gil sodium:config freecam:sync");
        seen(() -> ClientModsMenu.openOverview(player("Mod")));
        assertTrue(host.exec("click Mod 0 right").isEmpty());
        assertTrue(has(rail("clientmods"), "| Gil | No brand declared / cheat mod / installed: freecam / "));
        List<String> out = host.exec("click Sam 0 right");
        assertTrue(out.contains("[to Sam] [Arcadia] freecam added to the allowed mods."), out::toString);
        assertTrue(config().contains("\"freecam\"") && audited("allowed mod added: freecam"));
        AllowedMods.remove("freecam");
    }

    /** F8, F9: one registered channel of a cheat mod is judged once, not by both the channel and the mod-list checks. */
    @Test
    void oneRegisteredChannelIsJudgedOnce() {
        server("Frank");
        host.exec("channels Frank baritone:control");
        assertEquals(1, SuspicionLog.forPlayer(player("Frank").getUUID()).size());
    }

    /** D40, F11, F9: the roster and a player's log; the alert's [history] and [spectate] commands; clearing the log (refused to a moderator). */
    @Test
    void reviewLogClearAndAlertButtons() {
        server("Fay", "Mod");
        List<String> alert = host.exec("brand Fay Wurst");
        assertTrue(alert.contains("[to Sam]   §b[spectate] §b[history]"), alert::toString);
        host.exec("channels Fay freecam:sync");
        assertTrue(host.exec("Sam: /arcadia_adminpanel history Fay").contains("[menu Sam] Sanction history: Fay"));

        assertTrue(has(rail("anticheat"), "0: minecraft:player_head | Fay | 2 report(s) / Last: cheat mod / "));
        List<String> log = host.exec("click Sam 0");
        assertTrue(log.contains("[menu Sam] Anticheat: Fay"), log::toString);
        assertTrue(has(log, "| cheat client | Confidence: 95% / the client calls itself \"Wurst\" / "));
        UUID fay = player("Fay").getUUID();
        seen(() -> AntiCheatMenu.openPlayer(player("Mod"), fay, "Fay"));
        assertTrue(host.exec("click Mod 51").isEmpty());
        List<String> cleared = host.exec("click Sam 51");
        assertTrue(cleared.contains("[to Sam] [Arcadia] 2 entries cleared."), cleared::toString);
        assertTrue(audited("anti-cheat reports cleared for Fay (2)"));
        List<String> roster = host.exec("click Sam 49");
        assertTrue(roster.get(0).equals("[menu Sam] Anticheat") && !has(roster, "| Fay |"), roster::toString);

        assertTrue(host.exec("Sam: /arcadia_adminpanel spectate Fay").contains("[to Sam] [Arcadia] You are now watching Fay. Run the command again to stop."));
    }
}
