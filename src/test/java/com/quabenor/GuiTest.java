/*
 * Opens the admin menus as an op, clicks slots, and checks titles, item names, lore and the config
 * saved to disk. The helpers read the player's open top inventory with colours stripped. The
 * settings editor is driven by key name through slot, so tests need not know item positions.
 */
package com.quabenor;

import com.quabenor.game.GameMode;
import com.quabenor.game.Scenario;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs 19 and 20: admin GUI and settings editor. */
class GuiTest extends WuhcTest {
    private static Inventory top(Player p) { return p.getOpenInventory().getTopInventory(); }
    private static String title(Player p) { return ChatColor.stripColor(top(p).getTitle()); }
    private static String name(Player p, int s) { return ChatColor.stripColor(top(p).getItem(s).getItemMeta().getDisplayName()); }
    private static String lore(Player p, int s) { return plain(top(p).getItem(s).getItemMeta().getLore()).toString(); }
    /**
     * Every click sent through here must come back cancelled, so menu items cannot be taken; right
     * and shift choose the kind of click.
     */
    private void click(Player p, int s, boolean right, boolean shift) { assertTrue(server.call(new InventoryClickEvent(p.getOpenInventory(), s, right, shift)).isCancelled()); }
    private void click(Player p, int s) { click(p, s, false, false); }
    /**
     * Scans the first 45 slots for an item named key; fail throws, and its generic return type
     * lets it stand in for the int result.
     */
    private static int slot(Player p, String key) {
        for (int s = 0; s < 45; s++) { ItemStack i = top(p).getItem(s); if (i != null && name(p, s).equals(key)) return s; }
        return fail("no key " + key);
    }
    private void key(Player p, String key, boolean right, boolean shift) { click(p, slot(p, key), right, shift); }
    private void key(Player p, String key) { key(p, key, false, false); }

    @Test void menusToggleAndSave() {
        Player op = server.join("Op", true);
        op.performCommand("wuhc");
        assertEquals("Wuhc Admin Control", title(op));
        // Slot 11 opens the scenario menu, slot 0 there selects HASTEY_BOYS for the next game, and
        // 49 goes back to a summary reading 1 selected.
        click(op, 11);
        assertEquals("Wuhc Custom Scenarios", title(op));
        click(op, 0);
        assertEquals(java.util.Set.of(Scenario.HASTEY_BOYS), plugin.getGameManager().selectedScenarios());
        assertTrue(lore(op, 0).contains("ENABLED"));
        click(op, 49);
        assertTrue(lore(op, 11).contains("1 selected"));
        // Each row opens one submenu at slots 12 to 15 and clicks entries inside it; the saved
        // config below records the combined result.
        click(op, 12); click(op, 10); click(op, 22);
        click(op, 13); click(op, 11); click(op, 22);
        click(op, 14); click(op, 11); click(op, 22);
        click(op, 15); click(op, 10); click(op, 14);
        assertTrue(lore(op, 14).contains("DISABLED"));
        click(op, 31);
        assertEquals("Wuhc Admin Control", title(op));
        FileConfiguration c = savedConfig();
        assertEquals(List.of("WARRIOR", "ARCHER", "LOOTER", "TRAPPER"), c.getStringList("kits.enabled-kits"));
        assertFalse(c.getStringList("legendary.enabled-items").contains("VAMPIRE_SABRE"));
        assertEquals(false, c.get("recipes.light-apple"));
        assertEquals(false, c.get("structures.enabled"));
        assertFalse(c.getStringList("structures.enabled-types").contains("MANOR"));
    }

    @Test void modesStartAndStopTheGame() {
        Player op = server.join("Op", true);
        shortMatch();
        op.performCommand("wuhc join");
        op.performCommand("wuhc");
        // Starting a mode from the menu closes it; reopening shows the running mode, and clicking
        // 10 then 16 stops the match.
        click(op, 10);
        assertEquals("Wuhc Game Modes", title(op));
        assertEquals("Start Teams Royale", name(op, 11));
        click(op, 11);
        assertEquals(GameMode.TEAMS, game().mode());
        assertEquals("Inventory", top(op).getTitle());
        op.performCommand("wuhc");
        assertTrue(lore(op, 10).contains("Teams Royale"));
        click(op, 10); click(op, 16);
        assertNull(game());
        assertEquals("Inventory", top(op).getTitle());
    }

    @Test void settingsEditorStepsTogglesAndChatEdits() {
        Player op = server.join("Op", true), bo = server.join("Bo", false);
        op.performCommand("wuhc");
        click(op, 16);
        assertEquals("Wuhc All Settings", title(op));
        key(op, "game");
        assertEquals("Settings \u2022 game", title(op));
        // Clicking a boolean key flips it; plain, shift and right clicks step countdown-seconds to
        // 20, and a right shift click leaves center-x saved as 0.
        key(op, "allow-admin-solo-test");
        key(op, "countdown-seconds");
        key(op, "countdown-seconds", false, true);
        key(op, "countdown-seconds", true, false);
        key(op, "center-x", true, true);
        assertTrue(lore(op, slot(op, "countdown-seconds")).contains("Value: 20"));
        click(op, 49);
        assertEquals("Wuhc All Settings", title(op));
        // A message key closes the menu and waits for chat; the line is hidden from others and
        // applied a tick later, so the value is unchanged straight after chat.
        key(op, "messages"); key(op, "joined");
        assertEquals("Inventory", top(op).getTitle());
        assertHeard(op.getMessages(), "Editing messages.joined");
        op.chat("Hi all");
        assertNotEquals("Hi all", plugin.getConfig().getString("messages.joined"));
        server.tick(1);
        FileConfiguration c = savedConfig();
        assertEquals(false, c.get("game.allow-admin-solo-test"));
        assertEquals(20, c.get("game.countdown-seconds"));
        assertEquals(0, c.get("game.center-x"));
        assertEquals("Hi all", c.getString("messages.joined"));
        assertFalse(plain(bo.getMessages()).contains("<Op> Hi all"));
        op.performCommand("wuhc"); click(op, 16); key(op, "messages"); key(op, "left");
        // Typing cancel keeps the previous text.
        op.chat("cancel");
        server.tick(1);
        assertHeard(op.getMessages(), "Edit cancelled.");
        assertEquals("&8[&6Wuhc&8] &eYou left the queue.", savedConfig().getString("messages.left"));
    }

    @Test void permissionDragOwnInventoryAndListInput() {
        Player bo = server.join("Bo", false), op = server.join("Op", true);
        bo.performCommand("wuhc gui");
        assertHeard(bo.getMessages(), "You don't have permission to do that.");
        assertEquals("Inventory", top(bo).getTitle());
        op.performCommand("wuhc gui");
        // Drags in the menu are cancelled, and a click on slot 37 leaves the main menu open.
        assertTrue(server.call(new InventoryDragEvent(op.getOpenInventory())).isCancelled());
        click(op, 37);
        assertEquals("Wuhc Admin Control", title(op));
        click(op, 16); key(op, "structures"); key(op, "low-tier-pool");
        // List input is split on commas, trimmed, and stripped of blank entries, so the padded
        // line saves as STICK and APPLE.
        op.chat(" STICK, ,APPLE ,");
        server.tick(1);
        assertEquals(List.of("STICK", "APPLE"), savedConfig().getStringList("structures.low-tier-pool"));
    }
}
