/*
 * Starting kits a player can choose, each with a display name, a menu icon and a description. give
 * adds that kit's fixed set of items to the player's inventory, using named to build the coloured,
 * optionally enchanted items.
 */
package com.quabenor.game;

import com.quabenor.util.Text;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public enum UhcKit {
    MINER("Miner", Material.IRON_PICKAXE, "Efficient early mining, torches and coal."),
    WARRIOR("Warrior", Material.IRON_SWORD, "Early melee pressure with light protection."),
    ARCHER("Archer", Material.BOW, "Power bow, arrows and mobility boots."),
    LOOTER("Looter", Material.BUNDLE, "Food, wood, leather and carrying supplies."),
    TRAPPER("Trapper", Material.COBWEB, "Cobweb control, shears and tripwire supplies.");

    private final String display;
    private final String description;
    private final Material icon;

    UhcKit(String display, Material icon, String description) {
        this.display = display;
        this.icon = icon;
        this.description = description;
    }

    public String display() {
        return display;
    }

    public Material icon() {
        return icon;
    }

    public String description() {
        return description;
    }

    /**
     * Colour codes in the name are translated by Text.color. addUnsafeEnchantment applies the
     * level without the usual level and item checks, and a null enchantment gives a named item
     * with no enchantment.
     */
    private ItemStack named(Material material, String name, Enchantment enchantment, int level) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(Text.color(name));
        stack.setItemMeta(meta);
        if (enchantment != null) {
            stack.addUnsafeEnchantment(enchantment, level);
        }
        return stack;
    }

    /**
     * Everything goes into the inventory through addItem, and nothing is equipped. The leftovers
     * map that addItem returns is ignored, so items that don't fit are not given.
     */
    public void give(Player player) {
        switch (this) {
            case MINER -> {
                ItemStack pick = named(Material.IRON_PICKAXE, "&bMiner's Pickaxe", Enchantment.EFFICIENCY, 2);
                pick.addUnsafeEnchantment(Enchantment.UNBREAKING, 1);
                player.getInventory().addItem(
                        pick,
                        new ItemStack(Material.STONE_PICKAXE),
                        new ItemStack(Material.TORCH, 32),
                        new ItemStack(Material.COAL, 12)
                );
            }
            case WARRIOR -> {
                ItemStack sword = named(Material.IRON_SWORD, "&cWarrior's Blade", Enchantment.SHARPNESS, 1);
                // The chestplate is added as an inventory item, not worn.
                ItemStack chest = named(Material.CHAINMAIL_CHESTPLATE, "&cWarrior's Guard", Enchantment.PROTECTION, 1);
                player.getInventory().addItem(sword, chest, new ItemStack(Material.COOKED_BEEF, 16));
            }
            case ARCHER -> {
                ItemStack bow = named(Material.BOW, "&aArcher's Bow", Enchantment.POWER, 1);
                // The boots carry Feather Falling II.
                ItemStack boots = named(Material.LEATHER_BOOTS, "&aArcher's Boots", Enchantment.FEATHER_FALLING, 2);
                player.getInventory().addItem(bow, boots, new ItemStack(Material.ARROW, 32), new ItemStack(Material.FEATHER, 8));
            }
            // The bundle is the only named item here, and it has no enchantment.
            case LOOTER -> player.getInventory().addItem(
                    named(Material.BUNDLE, "&6Looter Bundle", null, 0),
                    new ItemStack(Material.OAK_LOG, 32),
                    new ItemStack(Material.COOKED_BEEF, 20),
                    new ItemStack(Material.LEATHER, 12),
                    new ItemStack(Material.STRING, 8)
            );
            // The shears get Unbreaking II; all other items are plain stacks.
            case TRAPPER -> player.getInventory().addItem(
                    new ItemStack(Material.COBWEB, 10),
                    named(Material.SHEARS, "&dTrapper Shears", Enchantment.UNBREAKING, 2),
                    new ItemStack(Material.STRING, 24),
                    new ItemStack(Material.TRIPWIRE_HOOK, 4),
                    new ItemStack(Material.COOKED_BEEF, 12)
            );
        }
    }
}
