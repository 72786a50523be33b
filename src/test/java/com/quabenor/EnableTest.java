/*
 * Checks the plugin's lifecycle. Enabling alongside WsmpcoreApi writes the default config and
 * registers the command and the WuhcApi service; enabling without it leaves the plugin off, and
 * disabling ends any match and withdraws the service.
 */
package com.quabenor;

import com.quabenor.api.WuhcApi;
import com.quabenor.command.WuhcCommand;
import com.quabenor.game.GamePhase;

import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import standin.StandinServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 1: enable and disable. */
class EnableTest extends WuhcTest {
    /**
     * The defaults are read from the file on disk, and a join right after enabling shows the
     * command is live.
     */
    @Test void enablesWithWsmpcoreAndWritesConfig() {
        assertTrue(plugin.isEnabled());
        assertTrue(Files.exists(folder.resolve("plugins/Wuhc/config.yml")));
        FileConfiguration saved = savedConfig();
        assertEquals("MINER", saved.getString("kits.default"));
        assertEquals(60, saved.getInt("world.preparation-seconds"));
        assertInstanceOf(WuhcCommand.class, server.command("wuhc").getExecutor());
        assertEquals("1.3.4", Bukkit.getServicesManager().load(WuhcApi.class).getApiVersion());
        Player alex = server.join("Alex", false);
        alex.performCommand("wuhc join");
        assertHeard(alex.getMessages(), "You joined the queue.");
    }

    @Test void disablesItselfWithoutWsmpcore() throws Exception {
        server.disable();
        StandinServer alone = new StandinServer(folder.resolve("alone"));
        // A second server in its own folder loads only Wuhc, so the plugin stays disabled, offers
        // no service and does not handle the command.
        WuhcPlugin wuhc = (WuhcPlugin) alone.loadPlugin(source(WuhcPlugin.class));
        assertFalse(wuhc.isEnabled());
        assertNull(Bukkit.getServicesManager().load(WuhcApi.class));
        assertFalse(alone.dispatch(alone.console(), "wuhc"));
    }

    @Test void disableEndsTheGameAndWithdrawsTheService() {
        Player alex = server.join("Alex", true);
        startMatch("solo", GamePhase.PREPARING, alex);
        // Disabling during a match ends it and removes the service, yet the game manager object
        // remains.
        server.disable();
        assertNull(game());
        assertNull(Bukkit.getServicesManager().load(WuhcApi.class));
        assertNotNull(plugin.getGameManager());
    }
}
