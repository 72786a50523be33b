/*
 * Exercises legendary items and custom crafting: the give command, each item's ability in a match,
 * the recipes and their config switches, and the recipe book that edits ingredients. Abilities are
 * triggered by firing interact, bow and projectile events, and their effects are read back as
 * health, velocity, potion effects and blocks. Crafting goes through server.craft with nine cells
 * in row order, where null is an empty cell.
 */
package com.quabenor;

import com.quabenor.game.GamePhase;
import com.quabenor.legend.Legendary;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static com.quabenor.legend.Legendary.*;
import static org.bukkit.Material.*;
import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs 7, 16, 17, 18: legendary give, legendary abilities, recipes, recipe book. */
class LegendaryRecipeTest extends WuhcTest {
    private ItemStack item(Legendary l) { return plugin.getLegendaryManager().item(l); }
    /**
     * Fires a right click on a block while holding the given legendary.
     */
    private PlayerInteractEvent use(Player p, Legendary l) { return server.call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, item(l))); }
    /**
     * Returns the top inventory after the click, which may be a new menu that the click opened.
     */
    private Inventory click(Player p, int slot) { server.call(new InventoryClickEvent(p.getOpenInventory(), slot, false, false)); return p.getOpenInventory().getTopInventory(); }
    private static String name(ItemStack s) { return ChatColor.stripColor(s.getItemMeta().getDisplayName()); }
    /**
     * Three i across the top, i STICK i in the middle and a lone stick in the bottom centre; with
     * diamonds this shape makes the Hastey Pickaxe.
     */
    private ItemStack pick(Player p, Material i) { return server.craft(p, i, i, i, i, STICK, i, null, STICK, null); }

    @Test void givesLegendary() {
        Player alex = server.join("Alex", true);
        // The replies come in order for an offline target, an unknown id and a missing id; after
        // that the legend alias and a hyphenated id both work.
        alex.performCommand("wuhc legendary give Bob enderbow");
        assertHeard(alex.getMessages(), "Player not online.");
        Player bob = server.join("Bob", false);
        alex.performCommand("wuhc legendary give Bob nothing");
        assertHeard(alex.getMessages(), "Unknown legendary.");
        alex.performCommand("wuhc legendary give Bob");
        assertHeard(alex.getMessages(), "Usage: /wuhc legendary give <player> <legend>");
        alex.performCommand("wuhc legend give Bob sakura-tessen");
        assertHeard(alex.getMessages(), "Gave Sakura Tessen to Bob.");
        assertEquals(SAKURA_TESSEN, plugin.getLegendaryManager().legendary(bob.getInventory().getItem(0)));
    }

    @Test void abilitiesWorkInGame() {
        Player a = server.join("Alex", true), b = server.join("Bob", false);
        // Outside a match the interact goes through uncancelled and the holder is told why.
        assertFalse(use(a, ENDERBOW).isCancelled());
        assertHeard(a.getMessages(), "Legendary items can only be used in an active Wuhc game.");
        World w = startMatch("solo", GamePhase.PVP, a, b).world();
        a.teleport(new Location(w, .5, 100, .5));
        b.teleport(new Location(w, 3.5, 100, .5));
        // An ability that fires cancels the event: Dragonflame sets 100 fire ticks on Bob and
        // takes 4, from 20 to 16.
        assertTrue(use(a, DRAGONFLAME_CATALYST).isCancelled());
        assertEquals(100, b.getFireTicks());
        assertEquals(16, b.getHealth(), 1e-9);
        server.call(new PlayerInteractEvent(a, Action.RIGHT_CLICK_AIR, item(VAMPIRE_SABRE)));
        assertEquals(1, a.getPotionEffect(REGENERATION).getAmplifier());
        // The cobweb lands at block (3, 100, 0), the block Bob stands in at x 3.5.
        use(a, SCEPTRE_OF_ARACHNE);
        assertEquals(COBWEB, w.getBlockAt(3, 100, 0).getType());
        assertEquals(2, b.getPotionEffect(SLOWNESS).getAmplifier());
        // Sonic Crossbow pushes Bob 1.45 along x and 0.55 up and takes 2 (16 to 14); Poseidon then
        // takes 6 (14 to 8).
        use(a, SONIC_CROSSBOW);
        assertEquals(1.45, b.getVelocity().getX(), 1e-9);
        assertEquals(.55, b.getVelocity().getY(), 1e-9);
        assertEquals(14, b.getHealth(), 1e-9);
        use(a, POSEIDON_TRIDENT);
        assertEquals(8, b.getHealth(), 1e-9);
        assertNotNull(a.getPotionEffect(SPEED));
        use(a, SAKURA_TESSEN);
        assertEquals(1.8, b.getVelocity().getX(), 1e-9);
        // A repeat Dragonflame use within its cooldown is not cancelled, reports 25s and deals no
        // damage.
        assertFalse(use(a, DRAGONFLAME_CATALYST).isCancelled());
        assertHeard(a.getMessages(), "Dragonflame Catalyst is on cooldown for 25s.");
        assertEquals(8, b.getHealth(), 1e-9);
        a.getInventory().setItemInMainHand(item(VAMPIRE_SABRE));
        // While Vampire Sabre is held, a 5-point hit heals the attacker by 0.6, from 10 to 10.6;
        // once the sabre is left off legendary.enabled-items, no more healing comes.
        a.setHealth(10);
        b.damage(5, a);
        assertEquals(10.6, a.getHealth(), 1e-9);
        plugin.getConfig().set("legendary.enabled-items", List.of("ENDERBOW"));
        b.damage(1, a);
        assertEquals(10.6, a.getHealth(), 1e-9);
        int heard = b.getMessages().size();
        // A disabled item neither pushes Alex nor sends a message.
        assertFalse(use(b, SAKURA_TESSEN).isCancelled());
        assertEquals(0, a.getVelocity().getX());
        assertEquals(heard, b.getMessages().size());
        assertFalse(use(b, ENDERBOW).isCancelled());
        assertHeard(b.getMessages(), "Fire an arrow within 4 seconds to teleport to its landing point.");
        assertNotNull(b.getPotionEffect(GLOWING));
        Arrow arrow = new Arrow(b.getLocation(), b);
        assertFalse(server.call(new EntityShootBowEvent(b, item(ENDERBOW), arrow)).isCancelled());
        // The arrow hits block (20, 63, -7) and Bob lands at (20.5, 64, -6.5), the centre of that
        // block's top face.
        server.call(new ProjectileHitEvent(arrow, w.getBlockAt(20, 63, -7)));
        assertEquals(new Location(w, 20.5, 64, -6.5), b.getLocation());
        assertTrue(server.call(new EntityShootBowEvent(b, item(ENDERBOW), new Arrow(b.getLocation(), b))).isCancelled());
        assertHeard(b.getMessages(), "Enderbow is on cooldown for 25s.");
        // An empty enabled-items list disables every legendary: the shot is allowed, but its hit
        // no longer teleports.
        plugin.getConfig().set("legendary.enabled-items", List.of());
        Arrow plain = new Arrow(b.getLocation(), b);
        assertFalse(server.call(new EntityShootBowEvent(b, item(ENDERBOW), plain)).isCancelled());
        server.call(new ProjectileHitEvent(plain, w.getBlockAt(0, 63, 0)));
        assertEquals(new Location(w, 20.5, 64, -6.5), b.getLocation());
    }

    @Test void craftsCustomItems() {
        Player a = server.join("Alex", true);
        Material g = GOLD_INGOT, n = GOLD_NUGGET;
        // Gold ingots round a player head make the Golden Head; the plain iron pickaxe shape
        // yields nothing, while pick's shape gives Efficiency II.
        ItemStack head = server.craft(a, g, g, g, g, PLAYER_HEAD, g, g, g, g);
        ItemStack apple = server.craft(a, n, n, n, n, APPLE, n, n, n, n);
        assertEquals("Light Apple", name(apple));
        assertNull(server.craft(a, IRON_INGOT, IRON_INGOT, IRON_INGOT, null, STICK, null, null, STICK, null));
        assertEquals(2, pick(a, IRON_INGOT).getEnchantmentLevel(Enchantment.EFFICIENCY));
        Material[] sonic = {null, ECHO_SHARD, null, null, NETHERITE_INGOT, null, null, CROSSBOW, null};
        assertEquals(SONIC_CROSSBOW, plugin.getLegendaryManager().legendary(server.craft(a, sonic)));
        // The Light Apple gives 80 ticks of regeneration; the Golden Head gives 160 ticks of it
        // and 2400 ticks of absorption.
        server.call(new PlayerItemConsumeEvent(a, apple));
        assertEquals(80, a.getPotionEffect(REGENERATION).getDuration());
        server.call(new PlayerItemConsumeEvent(a, head));
        assertEquals(160, a.getPotionEffect(REGENERATION).getDuration());
        assertEquals(2400, a.getPotionEffect(ABSORPTION).getDuration());
        for (String t : List.of("golden-head", "light-apple", "hastey-pickaxe", "legendary-recipes")) plugin.getConfig().set("recipes." + t, false);
        assertNull(server.craft(a, g, g, g, g, PLAYER_HEAD, g, g, g, g));
        assertNull(server.craft(a, n, n, n, n, APPLE, n, n, n, n));
        assertNull(server.craft(a, sonic));
        assertNull(pick(a, IRON_INGOT));
        // With recipes back on, Sonic Crossbow still needs to be on legendary.enabled-items; with
        // hastey_boys in the match, the pickaxe reaches Efficiency III.
        plugin.getConfig().set("recipes.legendary-recipes", true);
        plugin.getConfig().set("recipes.hastey-pickaxe", true);
        plugin.getConfig().set("legendary.enabled-items", List.of("ENDERBOW"));
        assertNull(server.craft(a, sonic));
        a.performCommand("wuhc scenario hastey_boys");
        startMatch("solo", GamePhase.PREPARING, a);
        assertEquals(3, pick(a, IRON_INGOT).getEnchantmentLevel(Enchantment.EFFICIENCY));
    }

    @Test void recipeBookEditsIngredients() {
        Player a = server.join("Alex", true);
        a.performCommand("wuhc recipe");
        Inventory top = a.getOpenInventory().getTopInventory();
        assertEquals("Golden Head", name(top.getItem(0)));
        assertEquals("Sakura Tessen", name(top.getItem(9)).substring(2));
        assertNull(top.getItem(10));
        // Slot 2 opens a recipe grid; clicking slot 10 while holding a diamond swaps that
        // ingredient and saves it, so the recipe then takes diamonds, not iron.
        top = click(a, 2);
        assertEquals(STICK, top.getItem(20).getType());
        a.getInventory().setItemInMainHand(new ItemStack(DIAMOND));
        top = click(a, 10);
        assertEquals(DIAMOND, top.getItem(10).getType());
        assertEquals("DIAMOND", savedConfig().getString("recipes.ingredients.hastey_pickaxe.I"));
        assertEquals("Hastey Pickaxe", name(pick(a, DIAMOND)));
        assertNull(pick(a, IRON_INGOT));
    }

    @Test void cooldownFallbackAndReadOnlyGrid() {
        Player a = server.join("Alex", true), b = server.join("Bob", false);
        // A per-item cooldown from config sets the wait to 3s, and the repeat use during PREPARING
        // reports it.
        plugin.getConfig().set("legendary.cooldowns.SAKURA_TESSEN", 3);
        startMatch("solo", GamePhase.PREPARING, a);
        use(a, SAKURA_TESSEN);
        use(a, SAKURA_TESSEN);
        assertHeard(a.getMessages(), "Sakura Tessen is on cooldown for 3s.");
        // An ingredient name that is not a material shows as PLAYER_HEAD, and non-admin Bob cannot
        // replace it, so the bad value stays in config.
        plugin.getConfig().set("recipes.ingredients.golden_head.H", "NOT_A_BLOCK");
        b.performCommand("wuhc recipe");
        Inventory grid = click(b, 0);
        assertEquals(PLAYER_HEAD, grid.getItem(20).getType());
        b.getInventory().setItemInMainHand(new ItemStack(DIAMOND));
        assertEquals(PLAYER_HEAD, click(b, 20).getItem(20).getType());
        assertEquals("NOT_A_BLOCK", plugin.getConfig().getString("recipes.ingredients.golden_head.H"));
    }
}
