// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** A crafting grid of nine slots and its result. */
public final class CraftingInventory extends Inventory {
    private ItemStack result;

    public CraftingInventory(Player player) { super(player, 9, "Crafting", null); }
    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
}
