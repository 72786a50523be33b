// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

/** Fired when a grid is filled; a handler may change or empty its result. */
public final class PrepareItemCraftEvent extends Event {
    private final InventoryView view;
    public PrepareItemCraftEvent(InventoryView view) { this.view = view; }
    public InventoryView getView() { return view; }
    public CraftingInventory getInventory() { return (CraftingInventory) view.getTopInventory(); }
}
