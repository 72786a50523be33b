package com.quabenor;

import com.quabenor.game.GamePhase;
import com.quabenor.game.UhcGame;
import com.wsmpcore.standin.WsmpcorePlugin;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandinServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts a stand-in server with the Wsmpcore stand-in and Wuhc loaded from their plugin.yml, as
 * the server would, and gives the tests short ways to drive it.
 */
public abstract class WuhcTest {
    @TempDir protected Path folder;
    protected StandinServer server;
    protected WuhcPlugin plugin;

    @BeforeEach void startServer() throws Exception {
        server = new StandinServer(folder);
        server.loadPlugin(source(WsmpcorePlugin.class));
        plugin = (WuhcPlugin) server.loadPlugin(source(WuhcPlugin.class));
    }

    @AfterEach void stopServer() { server.disable(); }

    /** The jar or classes folder a class was loaded from. */
    protected static Path source(Class<?> type) throws Exception { return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()); }

    /** Messages without colour codes. */
    protected static List<String> plain(List<String> messages) { return messages.stream().map(ChatColor::stripColor).toList(); }

    protected static void assertHeard(List<String> messages, String fragment) {
        assertTrue(plain(messages).stream().anyMatch(m -> m.contains(fragment)), () -> "no message containing '" + fragment + "' in " + plain(messages));
    }

    protected UhcGame game() { return plugin.getGameManager().game(); }

    /** The config.yml written to the data folder. */
    protected FileConfiguration savedConfig() { FileConfiguration c = new FileConfiguration(); c.load(folder.resolve("plugins/Wuhc/config.yml")); return c; }

    /** How many items of the material the player holds. */
    protected static int count(Player p, Material m) { return Arrays.stream(p.getInventory().getContents()).filter(i -> i != null && i.getType() == m).mapToInt(ItemStack::getAmount).sum(); }

    /** Ticks a second at a time until the running game reaches the phase. */
    protected void until(GamePhase phase) {
        for (int s = 0; s < 200 && game() != null && game().phase() != phase; s++) server.tick(20);
        assertEquals(phase, game().phase());
    }

    /** Config values that keep a match short; the preparation still lasts 60 seconds. */
    protected void shortMatch() {
        plugin.getConfig().set("world.pre-generate-radius-chunks", 1);
        plugin.getConfig().set("cornucopia.flat-radius", 24);
        plugin.getConfig().set("structures.count", 3);
        plugin.getConfig().set("trees.count", 3);
        plugin.getConfig().set("game.countdown-seconds", 3);
        plugin.getConfig().set("game.grace-seconds", 5);
        plugin.getConfig().set("game.pvp-seconds", 10);
        plugin.getConfig().set("game.deathmatch-seconds", 30);
    }

    /** Queues every player, has the first start the match in that mode, and runs it to the phase. */
    protected UhcGame startMatch(String mode, GamePhase until, Player... players) {
        shortMatch();
        for (Player p : players) p.performCommand("wuhc join");
        players[0].performCommand("wuhc start " + mode);
        until(until);
        return game();
    }
}
