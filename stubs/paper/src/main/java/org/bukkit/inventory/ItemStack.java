// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** A material, an amount and, once set, a meta that also holds the enchantments. */
public final class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean hasItemMeta() { return meta != null; }
    /** A copy of the meta, or a new one when none was set. */
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta(); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); return true; }
    /** Adds the enchantment at any level, whatever the item. */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) { ItemMeta m = getItemMeta(); m.getEnchants().put(enchantment, level); meta = m; }
    public int getEnchantmentLevel(Enchantment enchantment) { return meta == null ? 0 : meta.getEnchants().getOrDefault(enchantment, 0); }
    /** Same material and same meta, whatever the amounts. */
    public boolean isSimilar(ItemStack other) { return other != null && other.type == type && Objects.equals(getItemMeta(), other.getItemMeta()); }

    @Override public ItemStack clone() { ItemStack copy = new ItemStack(type, amount); copy.setItemMeta(meta); return copy; }
    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }
    @Override public String toString() { return type + " x " + amount + (meta == null ? "" : " " + meta); }
}
