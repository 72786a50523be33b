// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** Rows of symbols, each symbol an ingredient; a space is an empty cell. */
public final class ShapedRecipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = new String[0];
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result.clone(); }
    public NamespacedKey getKey() { return key; }
    public ItemStack getResult() { return result.clone(); }
    public ShapedRecipe shape(String... rows) { shape = rows.clone(); return this; }
    public String[] getShape() { return shape.clone(); }
    public ShapedRecipe setIngredient(char symbol, Material material) { ingredients.put(symbol, material); return this; }
    public Map<Character, Material> getIngredientMap() { return Map.copyOf(ingredients); }
}
