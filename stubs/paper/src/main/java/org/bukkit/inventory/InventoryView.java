// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** What a player sees: an inventory on top of its own. */
public record InventoryView(Player player, Inventory top) {
    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
}
