// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/** A click on a raw slot of a view: the top inventory's slots first, then the player's. */
public final class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;
    private final boolean right, shift;
    public InventoryClickEvent(InventoryView view, int rawSlot, boolean right, boolean shift) { this.view = view; this.rawSlot = rawSlot; this.right = right; this.shift = shift; }
    public InventoryView getView() { return view; }
    public Entity getWhoClicked() { return view.getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public boolean isRightClick() { return right; }
    public boolean isShiftClick() { return shift; }
}
