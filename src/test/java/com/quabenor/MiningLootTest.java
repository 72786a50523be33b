/*
 * Checks mining scenarios, the team backpack and loot chests. Scenarios are switched on by command
 * before a solo match is run to GRACE. A row of blocks is then laid along x at a high y and its
 * first block is broken; the blocks left and the items gained show the result. chests starts a
 * match and collects the loot chests around the centre.
 */
package com.quabenor;

import com.quabenor.game.GamePhase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs 13, 14, 21: mining scenarios, team backpack, loot chests. */
class MiningLootTest extends WuhcTest {
    private Player mine(String scenarios) {
        Player a = server.join("Alex", true);
        for (String s : scenarios.split(" ")) a.performCommand("wuhc scenario " + s);
        startMatch("solo", GamePhase.GRACE, a);
        return a;
    }

    /**
     * Types repeat in turn, so line(150, 70, OAK_LOG, SPRUCE_LOG) alternates oak and spruce from x
     * 0 to 69.
     */
    private World line(int y, int n, Material... types) {
        World w = game().world();
        for (int x = 0; x < n; x++) w.getBlockAt(x, y, 0).setType(types[x % types.length]);
        return w;
    }

    /**
     * Counts non-air blocks from x 0 to 99, past the end of every row laid here, so the result is
     * how many blocks survived.
     */
    private int left(int y) {
        int n = 0;
        for (int x = 0; x < 100; x++) if (!game().world().getBlockAt(x, y, 0).getType().isAir()) n++;
        return n;
    }

    private static List<Material> types(Inventory inv) {
        return Arrays.stream(inv.getContents()).filter(Objects::nonNull).map(ItemStack::getType).toList();
    }

    /**
     * Breaking one of 70 logs leaves 6, so 64 go, all into the inventory as logs. Breaking one of
     * 50 iron ores leaves 2, giving 48 ingots and no raw iron. No item lies in the world
     * afterwards and no vein is still in progress.
     */
    @Test void timberVeinCutCleanAndMagnetism() {
        Player a = mine("timber vein-miner cut-clean magnetism");
        server.breakBlock(a, line(150, 70, OAK_LOG, SPRUCE_LOG).getBlockAt(0, 150, 0));
        assertEquals(6, left(150));
        assertEquals(64, count(a, OAK_LOG) + count(a, SPRUCE_LOG));
        server.breakBlock(a, line(160, 50, IRON_ORE).getBlockAt(0, 160, 0));
        assertEquals(2, left(160));
        assertEquals(48, count(a, IRON_INGOT));
        assertFalse(types(a.getInventory()).contains(RAW_IRON));
        assertTrue(game().world().getEntities().stream().noneMatch(e -> e instanceof Item), game().world().getEntities()::toString);
        assertTrue(game().processingVeins().isEmpty());
    }

    /**
     * Without timber, a log breaks alone (5 to 4). A coal chain stops at the iron next to it (6 to
     * 3). Bob, who joined after the start, breaks only one iron ore (3 to 2).
     */
    @Test void chainsKeepToScenarioOreTypeAndParticipants() {
        Player a = mine("vein-miner"), bob = server.join("Bob", false);
        server.breakBlock(a, line(150, 5, OAK_LOG).getBlockAt(0, 150, 0));
        assertEquals(4, left(150));
        World w = line(160, 3, COAL_ORE);
        for (int x = 3; x < 6; x++) w.getBlockAt(x, 160, 0).setType(IRON_ORE);
        server.breakBlock(a, w.getBlockAt(0, 160, 0));
        assertEquals(3, left(160));
        server.breakBlock(bob, w.getBlockAt(3, 160, 0));
        assertEquals(2, left(160));
    }

    /**
     * Backpacks need the scenario, which is switched on between matches. Bea's backpack is the
     * same 27-slot inventory in which Alex put the diamonds.
     */
    @Test void backpackIsSharedByTeammatesOnlyWithScenario() {
        Player a = server.join("Alex", true), b = server.join("Bea", false);
        startMatch("teams", GamePhase.PREPARING, a, b);
        a.performCommand("wuhc backpack");
        assertHeard(a.getMessages(), "Backpacks are not enabled");
        a.performCommand("wuhc stop");
        a.performCommand("wuhc scenario backpacks");
        startMatch("teams", GamePhase.PREPARING, a, b);
        a.performCommand("wuhc backpack");
        a.getOpenInventory().getTopInventory().addItem(new ItemStack(DIAMOND, 3));
        b.performCommand("wuhc backpack");
        Inventory shared = b.getOpenInventory().getTopInventory();
        assertEquals(27, shared.getSize());
        assertEquals(List.of(DIAMOND), types(shared));
    }

    /**
     * Structures are off, and a given pool replaces the low tier pool with the space-separated
     * names. Exactly 16 chests must lie within 10 blocks of the centre between y 60 and 69.
     */
    private List<Inventory> chests(String pool) {
        plugin.getConfig().set("structures.enabled", false);
        if (pool != null) plugin.getConfig().set("structures.low-tier-pool", List.of(pool.split(" ")));
        plugin.getConfig().set("structures.low-tier-min-stacks", 1);
        startMatch("solo", GamePhase.COUNTDOWN, server.join("Alex", true));
        List<Inventory> out = new ArrayList<>();
        for (int x = -10; x <= 10; x++) for (int z = -10; z <= 10; z++) for (int y = 60; y < 70; y++)
            if (game().world().getBlockAt(x, y, z).getState() instanceof Chest c) out.add(c.getBlockInventory());
        assertEquals(16, out.size());
        return out;
    }

    /**
     * A chest filled at placement and then emptied is refilled on its first open. Once both chests
     * have been opened, clearing and reopening them leaves them empty.
     */
    @Test void lootChestsFillOnPlacementAndOnceOnFirstOpen() {
        List<Inventory> chests = chests(null);
        Player a = server.getOnlinePlayers().get(0);
        chests.forEach(c -> assertFalse(c.isEmpty()));
        Inventory full = chests.get(0), emptied = chests.get(1);
        emptied.clear();
        a.openInventory(emptied);
        assertFalse(emptied.isEmpty());
        a.openInventory(full);
        for (Inventory c : List.of(full, emptied)) {
            c.clear();
            a.openInventory(c);
            assertTrue(c.isEmpty());
        }
    }

    /**
     * The pool's iron, gold, diamond and netherite items and the unknown name never appear. Each
     * chest holds 5 to 8 distinct stacks despite a minimum of 1. Single-stack items come one at a
     * time and others at most 16.
     */
    @Test void lowTierLootKeepsToSafePoolAndStackRules() {
        for (Inventory c : chests("iron_sword golden_apple diamond netherite_ingot no_such_item bow shield shears stick apple bread arrow paper feather ender_pearl")) {
            List<Material> got = types(c);
            assertTrue(got.size() >= 5 && got.size() <= 8, got::toString);
            assertEquals(got.size(), got.stream().distinct().count());
            for (ItemStack i : c.getContents()) if (i != null) {
                assertFalse(i.getType().name().matches(".*(IRON|GOLD|DIAMOND|NETHERITE).*"), got::toString);
                assertTrue(i.getAmount() >= 1 && i.getAmount() <= (i.getType().getMaxStackSize() == 1 ? 1 : 16), i::toString);
            }
        }
    }
}
