/*
 * Drives /wuhc as players and as the console, and checks the exact replies, the state each command
 * changes, tab completion and what the WuhcApi service reports. Replies are compared as plain
 * text, so colour codes in the configured strings do not affect them. Several tests change config
 * values between commands, which shows that settings are read when each command runs.
 */
package com.quabenor;

import com.quabenor.api.WuhcApi;
import com.quabenor.game.GameMode;
import com.quabenor.game.GamePhase;
import com.quabenor.game.Scenario;

import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 2, 3, 4, 5, 22, 23: /wuhc, queue, kits, scenarios, tab completion, WuhcApi. */
class CommandsTest extends WuhcTest {
    @Test void bareCommandOpensGuiOrShowsStatusAndUnknownShowsHelp() {
        Player alex = server.join("Alex", true), bob = server.join("Bob", false);
        // An op's bare /wuhc opens the admin menu; a non-op and the console get a status line, and
        // an unknown subcommand gives help, with the admin list added for an op.
        alex.performCommand("wuhc");
        assertEquals("Wuhc Admin Control", ChatColor.stripColor(alex.getOpenInventory().getTopInventory().getTitle()));
        bob.performCommand("wuhc");
        bob.performCommand("wuhc nope");
        server.dispatch(server.console(), "wuhc");
        alex.performCommand("wuhc nope");
        assertEquals(List.of("[Wuhc] No active game. /wuhc join to enter the next queue.", "Wuhc: /wuhc join, /wuhc leave, /wuhc kit <kit>, /wuhc recipe, /wuhc backpack"), plain(bob.getMessages()));
        assertHeard(server.console().getMessages(), "No active game.");
        assertHeard(alex.getMessages(), "Admin: /wuhc, /wuhc start <mode>, /wuhc stop");
        startMatch("solo", GamePhase.PREPARING, alex);
        bob.performCommand("wuhc");
        // During a match the status names the mode, the phase and the alive count, which is 1
        // because only Alex is in.
        assertHeard(bob.getMessages(), "[Wuhc] Solo Royale — PREPARING — 1 alive");
    }

    @Test void joinAndLeaveTheQueueOrTheGame() {
        Player alex = server.join("Alex", true), bob = server.join("Bob", false), carl = server.join("Carl", false);
        carl.setPermission("wuhc.join", false);
        // With max-players at 1, Alex takes the only place, so Bob is told the queue is full and
        // later that he is not queued.
        plugin.getConfig().set("game.max-players", 1);
        for (Player p : List.of(alex, bob, carl)) p.performCommand("wuhc join");
        bob.performCommand("wuhc leave");
        alex.performCommand("wuhc leave");
        assertEquals(List.of("[Wuhc] You joined the queue.", "[Wuhc] You left the queue."), plain(alex.getMessages()));
        assertEquals(List.of("The queue is full.", "You are not queued for a Wuhc game."), plain(bob.getMessages()));
        assertEquals(List.of("[Wuhc] You don't have permission to do that."), plain(carl.getMessages()));
        // With the limit at 2 both can start; a join into a running match is refused, and Bob
        // leaving ends the match within ten ticks with Alex as winner.
        plugin.getConfig().set("game.max-players", 2);
        startMatch("solo", GamePhase.PREPARING, alex, bob);
        server.join("Dan", false).performCommand("wuhc join");
        assertHeard(server.join("Dan", false).getMessages(), "A Wuhc game has already started.");
        bob.performCommand("wuhc leave");
        assertHeard(bob.getMessages(), "You left the active Wuhc game.");
        server.tick(10);
        assertNull(game());
        assertHeard(alex.getMessages(), "won the game!");
    }

    @Test void kitIsSelectedAndGivenAtRelease() {
        Player alex = server.join("Alex", true);
        // Kit names match regardless of case, and with kits.enabled off even a kit on the enabled
        // list is refused.
        alex.performCommand("wuhc kit");
        alex.performCommand("wuhc kit wizard");
        alex.performCommand("wuhc kit Warrior");
        plugin.getConfig().set("kits.enabled-kits", List.of("MINER"));
        alex.performCommand("wuhc kit archer");
        plugin.getConfig().set("kits.enabled", false);
        alex.performCommand("wuhc kit miner");
        assertEquals(List.of("Usage: /wuhc kit <miner|warrior|archer|looter|trapper>", "Unknown kit.", "Selected Warrior kit for your next game.", "That kit is disabled.", "That kit is disabled."), plain(alex.getMessages()));
        plugin.getConfig().set("kits.enabled", true);
        // The Warrior choice made before the config changes survives them and is in slot 0 by
        // GRACE.
        startMatch("solo", GamePhase.GRACE, alex);
        assertEquals("Warrior's Blade", ChatColor.stripColor(alex.getInventory().getItem(0).getItemMeta().getDisplayName()));
    }

    @Test void scenariosToggleForTheNextGameFromConfiguredDefaults() throws Exception {
        // The defaults are saved and the plugin reloaded so they are read during enable; spaced,
        // hyphenated and mixed-case names are normalised, and an unknown name does not stop
        // loading.
        plugin.getConfig().set("scenarios.enabled-by-default", List.of("no clean", "Vein-Miner", "bogus"));
        plugin.saveConfig();
        server.pluginManager().disablePlugin(plugin);
        plugin = (WuhcPlugin) server.loadPlugin(source(WuhcPlugin.class));
        Player alex = server.join("Alex", true);
        // Each suffix starts with a space, so the empty one gives a bare /wuhc scenario;
        // vein-miner reports disabled because the defaults had already turned it on.
        for (String s : new String[]{" TIMBER", " vein-miner", " bogus", ""}) alex.performCommand("wuhc scenario" + s);
        assertEquals(List.of("Timber is now enabled for the next game.", "Vein Miner is now disabled for the next game.", "Unknown scenario.", "Usage: /wuhc scenario <name>"), plain(alex.getMessages()));
        startMatch("solo", GamePhase.PREPARING, alex);
        assertTrue(game().scenario(Scenario.TIMBER) && game().scenario(Scenario.NO_CLEAN));
        assertFalse(game().scenario(Scenario.VEIN_MINER));
    }

    @Test void tabCompletesSubcommandsAndArguments() {
        server.join("Alex", false);
        // Completions are lower case whatever case is typed, and they come in sorted order; join x
        // completes to nothing.
        tab("wuhc s", "scenario", "setworld", "start", "stop");
        tab("wuhc kit A", "archer");
        tab("wuhc start c", "civilizations");
        tab("wuhc scenario ve", "vein_miner");
        tab("wuhc setworld w", "world");
        tab("wuhc legendary g", "give");
        // Alex is online, so his name is offered for the player argument.
        tab("wuhc legendary give a", "Alex");
        tab("wuhc legendary give Alex s", "sakura_tessen", "sceptre_of_arachne", "sonic_crossbow");
        tab("wuhc join x");
    }

    private void tab(String line, String... want) { assertEquals(List.of(want), server.tabComplete(server.console(), line)); }

    @Test void apiReportsTheCurrentGame() {
        WuhcApi api = Bukkit.getServicesManager().load(WuhcApi.class);
        Player alex = server.join("Alex", true), bob = server.join("Bob", false), carl = server.join("Carl", false);
        assertEquals("1.3.4", api.getApiVersion());
        assertFalse(api.isGameActive() || api.isParticipant(alex.getUniqueId()) || api.isEliminated(alex.getUniqueId()));
        assertEquals(Optional.empty(), api.getGamePhase());
        // The alias team maps to TEAMS, and Bob, who leaves during PREPARING, stays a participant
        // but counts as eliminated, while Dan, who never joined, is neither.
        startMatch("team", GamePhase.PREPARING, alex, bob, carl);
        bob.performCommand("wuhc leave");
        assertTrue(api.isGameActive());
        assertEquals(Optional.of(GameMode.TEAMS), api.getGameMode());
        assertEquals(Optional.of(GamePhase.PREPARING), api.getGamePhase());
        assertTrue(api.isParticipant(bob.getUniqueId()) && api.isEliminated(bob.getUniqueId()));
        assertFalse(api.isParticipant(server.join("Dan", false).getUniqueId()) || api.isEliminated(alex.getUniqueId()));
    }

    @Test void startParsesModeAliasesAndStopNeedsAdmin() {
        Player alex = server.join("Alex", true), bob = server.join("Bob", false);
        plugin.getConfig().set("messages.no-permission", "&cNope.");
        // Each entry is alias:expected-mode, and the alias starts with a space, so the first entry
        // runs a bare /wuhc start and expects SOLO.
        for (String m : new String[]{":SOLO", " squads:TEAMS", " CIVS:CIVILIZATIONS", " one-block:ONE_BLOCK", " oneblock:ONE_BLOCK"}) {
            alex.performCommand("wuhc join");
            alex.performCommand("wuhc start" + m.split(":")[0]);
            assertEquals(m.split(":")[1], game().mode().name());
            // A non-admin stop leaves the match running and gets the configured no-permission
            // text; only the admin's stop ends it before the next round.
            bob.performCommand("wuhc stop");
            assertNotNull(game());
            alex.performCommand("wuhc stop");
        }
        assertHeard(bob.getMessages(), "Nope.");
        alex.performCommand("wuhc join");
        // An unknown mode starts nothing and lists the accepted modes.
        alex.performCommand("wuhc start wizard");
        assertNull(game());
        assertHeard(alex.getMessages(), "Modes: solo, teams, civilizations, oneblock.");
    }
}
