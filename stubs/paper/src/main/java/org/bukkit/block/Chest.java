// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public final class Chest extends BlockState {
    Chest(Block block) { super(block); }
    public Inventory getBlockInventory() { Block b = getBlock(); return b.getWorld().chestInventory(b.getX(), b.getY(), b.getZ()); }
}
