/*
 * Writes a panel config with maintenanceEnabled before the host starts, then checks the gate at
 * join: a non-operator is kicked with the maintenance message and never counted as online, while
 * an operator gets in and is told that maintenance is on.
 */
package com.velvinex.adminpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** E13: the maintenance gate at join. */
class MaintenanceTest {

    static Path game;

    @BeforeAll
    static void gameDir() throws Exception {
        game = Files.createTempDirectory("maintenance");
        System.setProperty("host.gameDir", game.toString());
    }

    @Test
    void maintenanceRefusesNonStaff() throws Exception {
        Path config = game.resolve("config/arcadia/arcadiaadminpanel/config.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"maintenanceEnabled\": true}");
        Host host = Host.start();
        List<String> bob = host.exec("join Bob");
        assertEquals(List.of("[kick Bob] The server is under maintenance. Please come back later."), bob);
        // A count of 0 shows that Bob was turned away at join and never stayed in the player list.
        assertEquals(0, host.server().getPlayerList().getPlayerCount());
        List<String> alice = host.exec("join Alice op");
        // The operator's first line is a private notice to him, not a kick.
        assertTrue(alice.get(0).startsWith("[to Alice]") && alice.get(0).contains("Maintenance mode is ON"), alice.toString());
        host.exec("stop");
    }
}
