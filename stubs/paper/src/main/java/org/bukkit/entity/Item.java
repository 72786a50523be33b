// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A dropped stack lying in the world. */
public final class Item extends Entity {
    private ItemStack stack;

    public Item(Location location, ItemStack stack) { super(UUID.randomUUID(), location); this.stack = stack.clone(); spawn(); }
    public ItemStack getItemStack() { return stack.clone(); }
    public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }
}
