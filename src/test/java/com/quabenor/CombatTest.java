/*
 * Runs whole matches on the test server and checks what happens when players die, quit or fight.
 * It covers who wins, what is put back afterwards, which damage, healing and pickups are blocked,
 * and how eliminated or returning players become spectators. Each test joins players, starts a
 * match at a given phase, moves time on with server.tick or until, and asserts on player, world
 * and game state.
 */
package com.quabenor;

import com.quabenor.game.GamePhase;
import com.wsmpcore.api.WsmpcoreApi;

import java.io.File;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 9, 12 and 15: elimination and winner, combat rules, spectators. */
class CombatTest extends WuhcTest {
    /**
     * Reads the team through game(), so call it only while a match runs, since game() is null once
     * the match ends.
     */
    private String team(Player p) { return game().teamOf(p.getUniqueId()).name(); }

    /**
     * Fires the event through the server's listeners and reports whether any of them cancelled it.
     */
    private boolean cancelled(Event e) { return server.call(e).isCancelled(); }

    /**
     * Builds a new stream on each call, because a stream can be consumed only once; callers that
     * count and then search call this twice.
     */
    private Stream<Item> items(World w, Material m) {
        return w.getEntities().stream().filter(e -> e instanceof Item i && i.getItemStack().getType() == m).map(e -> (Item) e);
    }


    @Test void lastTeamStandingWinsAndEverythingIsPutBack() {
        Player alex = server.join("Alex", true), bo = server.join("Bo", false);
        alex.getInventory().addItem(new ItemStack(Material.APPLE));
        alex.setLevel(7);
        WsmpcoreApi api = Bukkit.getServicesManager().load(WsmpcoreApi.class);
        startMatch("solo", GamePhase.PREPARING, alex, bo);
        World w = game().world();
        double border = w.getWorldBorder().getSize();
        until(GamePhase.PVP);
        assertTrue(api.isPvpEnabled(alex.getUniqueId()));
        // During PVP the highest block at the origin is not air, and after the match ends that
        // position is air, so the match clears it on ending.
        int top = w.getHighestBlockYAt(0, 0);
        assertNotEquals(Material.AIR, w.getBlockAt(0, top, 0).getType());
        String winner = team(alex);
        bo.damage(100, alex);
        // One tick after the last rival dies the match still exists, but four ticks later it is
        // gone, so the end follows the death by a few ticks.
        server.tick(1);
        assertNotNull(game());
        server.tick(4);
        assertNull(game());
        assertHeard(bo.getMessages(), winner + " won the game!");
        // The apple and level 7 were set before the match, so finding them again, with the player
        // back in the main world and the border size unchanged, shows the pre-match state is
        // restored.
        assertEquals(Material.APPLE, alex.getInventory().getItem(0).getType());
        assertEquals(7, alex.getLevel());
        assertEquals(Bukkit.getWorld("world"), alex.getWorld());
        assertFalse(api.isPvpEnabled(alex.getUniqueId()));
        assertEquals(border, w.getWorldBorder().getSize());
        assertEquals(Material.AIR, w.getBlockAt(0, top, 0).getType());
        // The match world's folder outlives the end itself and is deleted within the next 20
        // ticks, after which the world is no longer loaded.
        File dir = w.getWorldFolder();
        assertTrue(dir.exists());
        server.tick(20);
        assertFalse(dir.exists());
        assertNull(Bukkit.getWorld(w.getName()));
    }

    @Test void combatRulesAndScenarios() {
        Player alex = server.join("Alex", true), bo = server.join("Bo", false), cy = server.join("Cy", false), dan = server.join("Dan", false);
        for (String s : new String[]{"no_clean", "no_fall", "safeloot", "bleeding_sweats", "second_chance"}) alex.performCommand("wuhc scenario " + s);
        startMatch("solo", GamePhase.COUNTDOWN, alex, bo, cy, dan);
        // Damage between players lands neither in COUNTDOWN nor in GRACE, so health stays at 20,
        // and in GRACE the attacker is told why.
        bo.damage(5, alex);
        assertEquals(20, bo.getHealth());
        until(GamePhase.GRACE);
        bo.damage(5, alex);
        assertEquals(20, bo.getHealth());
        assertHeard(alex.getMessages(), "cannot damage that player");
        // With these scenarios on, fall damage and SATIATED healing are cancelled, while healing
        // from EATING still goes through.
        assertTrue(cancelled(new EntityDamageEvent(cy, EntityDamageEvent.DamageCause.FALL, 4)));
        assertTrue(cancelled(new EntityRegainHealthEvent(cy, 1, RegainReason.SATIATED)));
        assertFalse(cancelled(new EntityRegainHealthEvent(cy, 1, RegainReason.EATING)));
        // A lethal hit with no attacker is caught by a second chance: five ticks later Bo is at 20
        // health, still in SURVIVAL, and told so.
        bo.damage(100, null);
        server.tick(5);
        assertEquals(20, bo.getHealth());
        assertEquals(GameMode.SURVIVAL, bo.getGameMode());
        assertHeard(bo.getMessages(), "Second Chance used");
        // A participant who quits and rejoins mid-match is a spectator one tick later.
        server.quit(dan);
        server.join("Dan", false);
        server.tick(1);
        assertEquals(GameMode.SPECTATOR, dan.getGameMode());
        until(GamePhase.PVP);
        bo.damage(100, alex);
        server.tick(1);
        assertNotNull(game());
        // The kill leaves gold ingots with Alex, a head named after Bo within 2 blocks of the
        // body, and exactly one diamond and one arrow on the ground.
        assertTrue(count(alex, Material.GOLD_INGOT) > 0);
        Location at = bo.getLocation();
        assertTrue(items(at.getWorld(), Material.PLAYER_HEAD).anyMatch(i -> i.getLocation().distance(at) < 2 && i.getItemStack().getItemMeta().getDisplayName().contains("Bo's Head")));
        assertEquals(1, items(at.getWorld(), Material.DIAMOND).count());
        assertEquals(1, items(at.getWorld(), Material.ARROW).count());
        Item diamond = items(at.getWorld(), Material.DIAMOND).findFirst().get();
        // Cy cannot pick up the dropped diamond, but Alex, the killer, can.
        assertTrue(cancelled(new EntityPickupItemEvent(cy, diamond)));
        assertFalse(cancelled(new EntityPickupItemEvent(alex, diamond)));
        // After the kill, Cy's hit on Alex is blocked, while Alex's hit on Cy takes 5 off, leaving
        // 15.
        alex.damage(5, cy);
        assertEquals(20, alex.getHealth());
        cy.damage(5, alex);
        assertEquals(15, cy.getHealth());
    }

    @Test void eliminatedPlayersWatchAsSpectators() {
        Player alex = server.join("Alex", true), bo = server.join("Bo", false), cy = server.join("Cy", false);
        World w = startMatch("solo", GamePhase.GRACE, alex, bo, cy).world();
        bo.damage(100, null);
        server.respawn(bo);
        Location at = bo.getLocation();
        assertEquals(w, at.getWorld());
        // After respawning, Bo is at the block centre (0.5, 0.5) of the match world, about 8 above
        // the highest block at the origin, within 1 either way.
        assertEquals(0.5, at.getX());
        assertEquals(0.5, at.getZ());
        assertEquals(w.getHighestBlockYAt(0, 0) + 8, at.getY(), 1);
        server.tick(1);
        assertEquals(GameMode.SPECTATOR, bo.getGameMode());
        // Setting SURVIVAL while Bo is offline does not stick: he is a spectator again one tick
        // after rejoining, and the match goes on.
        server.quit(bo);
        bo.setGameMode(GameMode.SURVIVAL);
        server.join("Bo", false);
        server.tick(1);
        assertEquals(GameMode.SPECTATOR, bo.getGameMode());
        assertNotNull(game());
    }

    @Test void quitsEndTheMatchOnceWithTheWinnersMessage() {
        Player alex = server.join("Alex", true), bo = server.join("Bo", false), cy = server.join("Cy", false);
        // The %winner% placeholder is replaced by the winning team's name.
        plugin.getConfig().set("messages.winner", "%winner% takes it");
        startMatch("solo", GamePhase.PREPARING, alex, bo, cy);
        String winner = team(alex);
        server.quit(bo);
        server.tick(5);
        assertNotNull(game());
        // The last rival's quit does not end the match at once; it ends within the following five
        // ticks.
        server.quit(cy);
        assertNotNull(game());
        server.tick(5);
        assertNull(game());
        // Exactly one line ends with the winner text, which is matched with endsWith because a
        // prefix may come first, and no generic 'game ended' line is sent.
        assertEquals(1, plain(alex.getMessages()).stream().filter(m -> m.endsWith(winner + " takes it")).count());
        assertFalse(plain(alex.getMessages()).stream().anyMatch(m -> m.contains("game ended")));
    }

    @Test void damageIsLimitedOnlyBetweenPlayersInTheGame() {
        Player alex = server.join("Alex", true), bo = server.join("Bo", false), dan = server.join("Dan", false);
        startMatch("teams", GamePhase.GRACE, alex, bo);
        // Dan is not in the match, so in GRACE hits between Dan and Alex land both ways, taking
        // each from 20 to 17.
        dan.damage(3, alex);
        alex.damage(3, dan);
        assertEquals(17, alex.getHealth());
        assertEquals(17, dan.getHealth());
        until(GamePhase.PVP);
        // In this teams match Alex's hit on Bo is blocked even in PVP; after friendly_fire is
        // toggled and a new match starts, the same hit takes 5.
        bo.damage(5, alex);
        assertEquals(20, bo.getHealth());
        alex.performCommand("wuhc stop");
        alex.performCommand("wuhc scenario friendly_fire");
        startMatch("teams", GamePhase.PVP, alex, bo);
        bo.damage(5, alex);
        assertEquals(15, bo.getHealth());
    }
}
