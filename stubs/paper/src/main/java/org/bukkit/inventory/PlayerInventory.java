// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.inventory;

import java.util.Arrays;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/** 36 slots, slot 0 held in the main hand, and four armour slots. */
public final class PlayerInventory extends Inventory {
    private ItemStack[] armor = new ItemStack[4];

    public PlayerInventory(Player player) { super(player, 36, "Inventory", null); }

    public ItemStack[] getArmorContents() { return Arrays.stream(armor).map(i -> i == null ? null : i.clone()).toArray(ItemStack[]::new); }
    public void setArmorContents(ItemStack[] contents) { armor = new ItemStack[4]; for (int i = 0; i < Math.min(4, contents.length); i++) armor[i] = contents[i] == null ? null : contents[i].clone(); }
    public ItemStack getItemInMainHand() { return items[0] == null ? new ItemStack(Material.AIR) : items[0]; }
    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
    @Override public void clear() { super.clear(); armor = new ItemStack[4]; }
}
