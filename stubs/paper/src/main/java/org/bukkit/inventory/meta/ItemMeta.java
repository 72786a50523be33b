// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

/** Display name, lore, enchantments and tagged data of an item. */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new EnumMap<>(Enchantment.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    /**
     * An empty lore list counts as lore here; Bukkit's hasLore is false for it.
     */
    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    /**
     * Returns the live map, which callers may change, whereas Bukkit returns an unmodifiable copy.
     */
    public Map<Enchantment, Integer> getEnchants() { return enchants; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore); copy.enchants = new EnumMap<>(enchants); copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
    }
    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(displayName, ((ItemMeta) o).displayName) && Objects.equals(lore, ((ItemMeta) o).lore)
                && enchants.equals(((ItemMeta) o).enchants) && data.equals(((ItemMeta) o).data);
    }
    @Override public int hashCode() { return Objects.hash(displayName, lore, enchants, data); }
    @Override public String toString() { return "{" + displayName + ", " + lore + ", " + enchants + ", " + data + "}"; }
}
