// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import org.bukkit.Location;

/** Slots of item stacks; null is an empty slot. */
public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final Location location;
    protected ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title, Location location) {
        this.holder = holder; this.title = title; this.location = location; items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
    public Location getLocation() { return location == null ? null : location.clone(); }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item == null ? null : item.clone(); }
    public ItemStack[] getContents() { return Arrays.stream(items).map(i -> i == null ? null : i.clone()).toArray(ItemStack[]::new); }
    /**
     * Extra entries are dropped here, whereas Bukkit throws IllegalArgumentException when the
     * array is longer than the inventory.
     */
    public void setContents(ItemStack[] contents) { items = new ItemStack[items.length]; for (int i = 0; i < Math.min(items.length, contents.length); i++) setItem(i, contents[i]); }
    public void clear() { Arrays.fill(items, null); }
    /**
     * Only null counts as empty here; Bukkit also treats air stacks as empty.
     */
    public boolean isEmpty() { return Arrays.stream(items).allMatch(Objects::isNull); }

    /**
     * Merges each stack into similar stacks first, then into empty slots. Returns what did not
     * fit, keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            // A null stack throws NullPointerException here, whereas Bukkit throws
            // IllegalArgumentException.
            ItemStack stack = stacks[n];
            int amount = stack.getAmount(), max = stack.getType().getMaxStackSize();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int i = 0; i < items.length && amount > 0; i++) {
                    ItemStack slot = items[i];
                    if (pass == 0 && slot != null && slot.isSimilar(stack) && slot.getAmount() < max) {
                        int moved = Math.min(amount, max - slot.getAmount()); slot.setAmount(slot.getAmount() + moved); amount -= moved;
                    } else if (pass == 1 && slot == null) {
                        int moved = Math.min(amount, max); items[i] = stack.clone(); items[i].setAmount(moved); amount -= moved;
                    }
                }
            }
            if (amount > 0) { ItemStack rest = stack.clone(); rest.setAmount(amount); left.put(n, rest); }
        }
        return left;
    }
}
