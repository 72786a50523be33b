/*
 * Plays whole matches on the test server through players' wuhc commands and ticks, then checks
 * phases, worlds, blocks, borders, messages and inventories. WuhcTest makes a fresh server and
 * plugin before each test, so a config change lasts only that test. A change made before
 * startMatch reaches the match it starts.
 */
package com.quabenor;

import com.quabenor.game.GamePhase;
import com.quabenor.game.UhcGame;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs 6, 8, 10, 11: setworld, a match, stop, teams and One Block. */
class MatchTest extends WuhcTest {
    private void secs(int n) { server.tick(20 * n); }

    private Material at(World w, int x, int y, int z) { return w.getBlockAt(x, y, z).getType(); }

    /**
     * Starts a match, waits for PREPARING and stops it, so modes can run back to back with the
     * same players. The stopped game's teams can still be read afterwards.
     */
    private UhcGame run(String mode, Player... ps) { UhcGame g = startMatch(mode, GamePhase.PREPARING, ps); ps[0].performCommand("wuhc stop"); return g; }

    /**
     * distinct() keeps a team once if more than one key maps to it, and sorting removes order, so
     * teams of 3 and 2 give [2, 3].
     */
    private static List<Integer> sizes(UhcGame g) { return g.teams().values().stream().distinct().map(t -> t.members().size()).sorted().toList(); }

    @Test void soloMatchGoesFromANewWorldToAnEndWithNoWinner() {
        Player a = server.join("Alex", true);
        plugin.getConfig().set("world.preparation-seconds", 5);
        UhcGame g = startMatch("solo", GamePhase.PREPARING, a);
        World w = g.world();
        assertHeard(a.getMessages(), "one-player administrator test");
        assertNotEquals("world", w.getName());
        server.tick(5);
        assertFalse(g.worldPrepared());
        // About 58 seconds in, the world is ready but the phase is still PREPARING and the player
        // waits in the main world. Three more seconds bring the countdown.
        secs(58);
        assertTrue(g.worldPrepared());
        assertEquals(GamePhase.PREPARING, g.phase());
        assertEquals("world", a.getWorld().getName());
        secs(3);
        assertEquals(GamePhase.COUNTDOWN, g.phase());
        assertEquals(BEACON, at(w, 0, 70, 0));
        assertSame(w, a.getWorld());
        assertEquals(GLASS, a.getLocation().add(0, -1, 0).getBlock().getType());
        Set<Material> seen = new HashSet<>();
        int loot = 0;
        // Scans the 41 by 41 columns around the centre from y 64 to 89. It counts chests that
        // already hold items, of which more than eight are needed, and collects block types so one
        // from each material set can be found.
        for (int x = -20; x <= 20; x++) for (int z = -20; z <= 20; z++) for (int y = 64; y < 90; y++) {
            seen.add(at(w, x, y, z));
            if (w.getBlockAt(x, y, z).getState() instanceof Chest c && !c.getBlockInventory().isEmpty()) loot++;
        }
        assertTrue(loot > 8, "loot chests " + loot);
        assertFalse(Collections.disjoint(seen, List.of(MOSSY_COBBLESTONE, COBBLESTONE, DARK_OAK_LOG)), seen::toString);
        assertFalse(Collections.disjoint(seen, List.of(OAK_LOG, SPRUCE_LOG, CHERRY_LOG)), seen::toString);
        // Two more seconds end the countdown: the glass under the player is gone and the kit has
        // been handed out.
        secs(2);
        assertEquals(GamePhase.GRACE, g.phase());
        assertEquals(AIR, a.getLocation().add(0, -1, 0).getBlock().getType());
        ItemStack pick = Arrays.stream(a.getInventory().getContents()).filter(i -> i != null && i.getType() == IRON_PICKAXE).findFirst().orElseThrow();
        assertEquals("Miner's Pickaxe", ChatColor.stripColor(pick.getItemMeta().getDisplayName()));
        assertEquals(12, count(a, COOKED_BEEF));
        secs(10);
        assertEquals(GamePhase.PVP, g.phase());
        // Only a range is checked, between the deathmatch size of 90 and the 1500 that the
        // setworld test sees at countdown.
        double size = w.getWorldBorder().getSize();
        assertTrue(size > 90 && size < 1500, "border " + size);
        secs(5);
        assertEquals(GamePhase.DEATHMATCH, g.phase());
        assertEquals(OBSIDIAN, at(w, 0, 120, 0));
        assertEquals(121, a.getLocation().getY());
        assertEquals(90, w.getWorldBorder().getSize());
        // Thirty deathmatch seconds end the game with no winner. The beacon and platform are
        // cleared and the border returns to 60,000,000. The world folder is deleted one second
        // after the end.
        secs(30);
        assertNull(game());
        assertHeard(a.getMessages(), "The Wuhc game ended.");
        assertEquals(AIR, at(w, 0, 70, 0));
        assertEquals(AIR, at(w, 0, 120, 0));
        assertEquals(6.0E7, w.getWorldBorder().getSize());
        assertEquals("world", a.getWorld().getName());
        assertTrue(w.getWorldFolder().exists());
        secs(1);
        assertFalse(w.getWorldFolder().exists());
    }

    /**
     * The steps depend on their order. A start with nobody queued reports 0. Alex never joins, so
     * with the solo test off the count is 1, for Bob alone, and no world is made. Turning the solo
     * test back on lets that single queued player start.
     */
    @Test void startRefusesBadModeTooFewPlayersAndASecondGame() {
        Player a = server.join("Alex", true), b = server.join("Bob", false);
        a.performCommand("wuhc start nonsense");
        assertHeard(a.getMessages(), "Modes: solo, teams, civilizations, oneblock.");
        a.performCommand("wuhc start");
        assertHeard(a.getMessages(), "At least 2 queued players are required. Current: 0");
        b.performCommand("wuhc join");
        b.performCommand("wuhc start");
        assertHeard(b.getMessages(), "You don't have permission");
        plugin.getConfig().set("game.allow-admin-solo-test", false);
        a.performCommand("wuhc start");
        assertHeard(a.getMessages(), "Current: 1");
        assertNull(game());
        assertEquals(1, Bukkit.getWorlds().size());
        plugin.getConfig().set("game.allow-admin-solo-test", true);
        a.performCommand("wuhc start");
        assertNotNull(game());
        a.performCommand("wuhc start");
        assertHeard(a.getMessages(), "A Wuhc game is already running.");
    }

    /**
     * A loaded name is saved to config.yml on disk. With no new world per game, the match uses
     * arena and, once stopped, resets its border and leaves it loaded. A fallback that is no
     * longer loaded then blocks the next start.
     */
    @Test void setWorldChoosesAFallbackWorldThatOutlivesTheGame() {
        Player a = server.join("Alex", true);
        a.performCommand("wuhc setworld nowhere");
        assertHeard(a.getMessages(), "That world is not loaded.");
        World arena = server.createWorld(new WorldCreator("arena"));
        a.performCommand("wuhc setworld arena");
        assertEquals("arena", savedConfig().getString("world.fallback-world"));
        plugin.getConfig().set("world.generate-new-per-game", false);
        assertSame(arena, startMatch("solo", GamePhase.COUNTDOWN, a).world());
        assertEquals(1500, arena.getWorldBorder().getSize());
        a.performCommand("wuhc stop");
        secs(2);
        assertEquals(6.0E7, arena.getWorldBorder().getSize());
        assertTrue(Files.exists(folder.resolve("arena")));
        assertSame(arena, Bukkit.getWorld("arena"));
        plugin.getConfig().set("world.fallback-world", "gone");
        a.performCommand("wuhc join");
        a.performCommand("wuhc start");
        assertHeard(a.getMessages(), "The fallback world 'gone' is not loaded.");
        assertNull(game());
    }

    /**
     * Bob's stop is ignored. Alex's stop, the console's wuhc end, and a click on slot 10 then slot
     * 16 of the menu opened by plain wuhc each end a match.
     */
    @Test void stopEndAndTheGuiStopEndARunningGame() {
        Player a = server.join("Alex", true), b = server.join("Bob", false);
        startMatch("solo", GamePhase.COUNTDOWN, a, b);
        b.performCommand("wuhc stop");
        assertNotNull(game());
        a.performCommand("wuhc stop");
        assertNull(game());
        assertHeard(b.getMessages(), "The Wuhc game ended.");
        assertEquals("world", b.getWorld().getName());
        startMatch("teams", GamePhase.PREPARING, a, b);
        server.dispatch(server.console(), "wuhc end");
        assertNull(game());
        startMatch("solo", GamePhase.PREPARING, a, b);
        a.performCommand("wuhc");
        server.call(new InventoryClickEvent(a.getOpenInventory(), 10, false, false));
        server.call(new InventoryClickEvent(a.getOpenInventory(), 16, false, false));
        assertNull(game());
    }

    /**
     * Five players are split by the set size, and sizes below 2 are raised to 2. Team size 3 gives
     * 3 + 2, while civilization size 1 and later team size 1 both give 2 + 2 + 1.
     */
    @Test void teamsAndCivilizationsGroupByTheirSizesOfAtLeastTwo() {
        Player[] ps = new Player[5];
        for (int i = 0; i < 5; i++) ps[i] = server.join("P" + i, i == 0);
        plugin.getConfig().set("game.team-size", 3);
        plugin.getConfig().set("game.civilization-team-size", 1);
        assertEquals(List.of(2, 3), sizes(run("teams", ps)));
        UhcGame civ = run("civilizations", ps);
        assertEquals(List.of(1, 2, 2), sizes(civ));
        assertTrue(civ.teamOf(ps[0].getUniqueId()).name().startsWith("Civilization "));
        plugin.getConfig().set("game.team-size", 1);
        assertEquals(List.of(1, 2, 2), sizes(run("teams", ps)));
        assertEquals(List.of(1, 1, 1, 1, 1), sizes(run("solo", ps)));
    }

    /**
     * Breaking the island block after it is set to diamond ore is cancelled. A block stays in its
     * place, and one diamond goes into Alex's inventory.
     */
    @Test void oneBlockIslandsReplaceTheirBlockAndPayOut() {
        Player a = server.join("Alex", true), b = server.join("Bob", false);
        World w = startMatch("oneblock", GamePhase.GRACE, a, b).world();
        assertEquals(new Location(w, 32.5, 122, .5), b.getLocation());
        Block one = w.getBlockAt(0, 121, 0);
        assertEquals(GRASS_BLOCK, one.getType());
        assertEquals(12, count(a, COOKED_BEEF));
        one.setType(DIAMOND_ORE);
        assertFalse(server.breakBlock(a, one));
        assertFalse(one.getType().isAir());
        assertEquals(1, count(a, DIAMOND));
    }
}
