/*
 * Registers shaped crafting recipes for three custom items and one per legendary, with each
 * ingredient symbol overridable in config. register first removes every id from recipeIds, so
 * setIngredient can save a change and rebuild all recipes in place. Custom items carry their
 * recipe id under the "custom-recipe" key; consume reads it to apply eating effects, and prepare
 * blanks the crafting result of disabled recipes and enchants tools under the Hastey Boys
 * scenario. The public id-based methods expose the same names, results, patterns and ingredients,
 * and their patterns and defaults must stay in step with the ones passed to shaped here.
 */
package com.quabenor.recipe;

import com.quabenor.WuhcPlugin;
import com.quabenor.game.Scenario;
import com.quabenor.legend.Legendary;
import com.quabenor.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class RecipeManager implements Listener {
    private final WuhcPlugin plugin;
    /**
     * A separate key from the legendary one, so legendary items never carry a recipe id and
     * customId returns null for them.
     */
    private final NamespacedKey itemKey;

    public RecipeManager(WuhcPlugin plugin) {
        this.plugin = plugin;
        this.itemKey = new NamespacedKey(plugin, "custom-recipe");
    }

    /**
     * Removing first means calling register again, as setIngredient does, replaces the recipes
     * instead of adding them a second time.
     */
    public void register() {
        removeKnownRecipes();
        shaped("golden_head", result("golden_head"),
                "GGG", "GHG", "GGG", ingredients("golden_head", Map.of('G', Material.GOLD_INGOT, 'H', Material.PLAYER_HEAD)));
        shaped("light_apple", result("light_apple"),
                "GGG", "GAG", "GGG", ingredients("light_apple", Map.of('G', Material.GOLD_NUGGET, 'A', Material.APPLE)));
        shaped("hastey_pickaxe", result("hastey_pickaxe"), "III", "ISI", " S ", ingredients("hastey_pickaxe", Map.of('I', Material.IRON_INGOT, 'S', Material.STICK)));
        for (Legendary legend : Legendary.values()) registerLegendary(legend);
    }

    /**
     * Uses recipeIds, so every key register creates is covered, including one per legendary.
     */
    private void removeKnownRecipes() { for (String id : recipeIds()) Bukkit.removeRecipe(new NamespacedKey(plugin, id)); }
    private void registerLegendary(Legendary legend) {
        // For example, SONIC_CROSSBOW becomes "legendary_sonic_crossbow".
        String id = "legendary_" + legend.name().toLowerCase(Locale.ROOT);
        // A vertical column: the item's catalyst above a netherite ingot above its base material.
        shaped(id, plugin.getLegendaryManager().item(legend), " D ", " N ", " B ",
                ingredients(id, Map.of('D', ingredientFor(legend), 'N', Material.NETHERITE_INGOT, 'B', legend.material())));
    }
    private void shaped(String id, ItemStack result, String r1, String r2, String r3, Map<Character, Material> ingredients) {
        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(plugin, id), result);
        // Every symbol used in the three rows needs an ingredient in the map passed in.
        recipe.shape(r1, r2, r3); ingredients.forEach(recipe::setIngredient); Bukkit.addRecipe(recipe);
    }

    public List<String> recipeIds() {
        List<String> ids = new ArrayList<>(List.of("golden_head","light_apple","hastey_pickaxe"));
        for (Legendary l : Legendary.values()) ids.add("legendary_" + l.name().toLowerCase(Locale.ROOT));
        return ids;
    }
    /**
     * A legendary id resolves to its display name, e.g. "legendary_enderbow" gives "Enderbow"; if
     * parsing fails it falls through to the switch, where an unknown id is returned unchanged.
     */
    public String displayName(String id) { if (id.startsWith("legendary_")) try { return Legendary.parse(id.substring("legendary_".length())).display(); } catch (Exception ignored) {} return switch(id){case "golden_head"->"Golden Head"; case "light_apple"->"Light Apple"; case "hastey_pickaxe"->"Hastey Pickaxe"; default->id;}; }
    public ItemStack result(String id) {
        // A failed legendary parse falls through to the switch, and any unrecognised id yields a
        // BARRIER stack.
        if (id.startsWith("legendary_")) try { return plugin.getLegendaryManager().item(Legendary.parse(id.substring("legendary_".length()))); } catch(Exception ignored){}
        return switch(id) { case "golden_head"->custom(Material.GOLDEN_APPLE,"&6Golden Head","golden_head","&7Strong UHC healing");
            case "light_apple"->custom(Material.GOLDEN_APPLE,"&eLight Apple","light_apple","&7Quick recovery");
            // Unsafe enchanting skips level checks; the pickaxe gets Efficiency II and Unbreaking
            // II.
            case "hastey_pickaxe"->{ItemStack p=custom(Material.IRON_PICKAXE,"&bHastey Pickaxe","hastey_pickaxe","&7Efficiency II"); p.addUnsafeEnchantment(Enchantment.EFFICIENCY,2); p.addUnsafeEnchantment(Enchantment.UNBREAKING,2); yield p;}
            default->new ItemStack(Material.BARRIER); };
    }
    /**
     * Any id other than the three named ones, including an unknown one, gets the legendary column
     * pattern.
     */
    public String[] pattern(String id){ return id.equals("golden_head")?new String[]{"GGG","GHG","GGG"}:id.equals("light_apple")?new String[]{"GGG","GAG","GGG"}:id.equals("hastey_pickaxe")?new String[]{"III","ISI"," S "}:new String[]{" D ", " N ", " B "}; }
    public Map<Character, Material> ingredients(String id){ return ingredients(id, defaultsFor(id)); }
    /**
     * The TreeMap sorts symbols. Each symbol reads recipes.ingredients.<id>.<symbol>; a name
     * matchMaterial cannot resolve keeps the default, so an invalid entry for light_apple.A still
     * yields APPLE.
     */
    private Map<Character, Material> ingredients(String id, Map<Character, Material> defaults){
        Map<Character,Material> out=new TreeMap<>();
        for(Map.Entry<Character,Material>e:defaults.entrySet()){ String configured=plugin.getConfig().getString("recipes.ingredients."+id+"."+e.getKey(),e.getValue().name()); Material material=Material.matchMaterial(configured); out.put(e.getKey(),material==null?e.getValue():material);}
        return out;
    }
    /**
     * An unknown non-legendary id gets an empty map, while a "legendary_" id whose suffix matches
     * no constant throws from parse.
     */
    private Map<Character, Material> defaultsFor(String id){ if(id.equals("golden_head"))return Map.of('G',Material.GOLD_INGOT,'H',Material.PLAYER_HEAD); if(id.equals("light_apple"))return Map.of('G',Material.GOLD_NUGGET,'A',Material.APPLE); if(id.equals("hastey_pickaxe"))return Map.of('I',Material.IRON_INGOT,'S',Material.STICK); if(id.startsWith("legendary_")){Legendary l=Legendary.parse(id.substring("legendary_".length()));return Map.of('D',ingredientFor(l),'N',Material.NETHERITE_INGOT,'B',l.material());} return Map.of(); }
    /**
     * Saves and rebuilds every recipe. A symbol missing from the id's defaults is saved but never
     * read, because ingredients() only iterates default symbols.
     */
    public void setIngredient(String id,char symbol,Material material){ plugin.getConfig().set("recipes.ingredients."+id+"."+symbol,material.name()); plugin.saveConfig(); register(); }

    private Material ingredientFor(Legendary l){ return switch(l){case DRAGONFLAME_CATALYST->Material.DRAGON_BREATH; case VAMPIRE_SABRE->Material.FERMENTED_SPIDER_EYE; case SCEPTRE_OF_ARACHNE->Material.COBWEB; case SONIC_CROSSBOW->Material.ECHO_SHARD; case POSEIDON_TRIDENT->Material.HEART_OF_THE_SEA; case ENDERBOW->Material.ENDER_PEARL; case SAKURA_TESSEN->Material.PINK_PETALS;}; }

    /**
     * The lore's second line marks it as a recipe item, and the tag stores the id that consume and
     * prepare look up.
     */
    private ItemStack custom(Material material, String name, String id, String lore){ ItemStack stack=new ItemStack(material); ItemMeta meta=stack.getItemMeta(); meta.setDisplayName(Text.color(name)); meta.setLore(List.of(Text.color(lore), Text.color("&8Wuhc Recipe"))); meta.getPersistentDataContainer().set(itemKey, PersistentDataType.STRING, id); stack.setItemMeta(meta); return stack; }
    public String customId(ItemStack stack){ if(stack==null||!stack.hasItemMeta())return null; return stack.getItemMeta().getPersistentDataContainer().get(itemKey,PersistentDataType.STRING); }

    /**
     * Golden head gives Absorption II for absorption-seconds (default 120) and Regeneration for
     * regeneration-seconds (default 8) at the configured amplifier (default 1), each converted at
     * 20 ticks per second; light apple gives Regeneration II for 80 ticks.
     */
    @EventHandler public void consume(PlayerItemConsumeEvent event){ String id=customId(event.getItem()); if(id==null)return; if(id.equals("golden_head")){ int abs=plugin.getConfig().getInt("uhc.golden-head.absorption-seconds",120); int regen=plugin.getConfig().getInt("uhc.golden-head.regeneration-seconds",8); int amp=plugin.getConfig().getInt("uhc.golden-head.regeneration-amplifier",1); event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION,abs*20,1)); event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,regen*20,amp)); } else if(id.equals("light_apple")) event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,80,1)); }

    /**
     * Checks run in order: a disabled custom recipe blanks the result, then a legendary needs both
     * recipes.legendary-recipes and its own enabled switch. Only then, in a game with Hastey Boys,
     * any crafted pickaxe, axe or shovel gets a cloned result with Efficiency III and Unbreaking
     * III, which also raises the Hastey Pickaxe from level II.
     */
    @EventHandler public void prepare(PrepareItemCraftEvent event){ if(event.getInventory().getResult()==null)return; ItemStack result=event.getInventory().getResult(); String id=customId(result); if(id!=null&&!enabled(id)){event.getInventory().setResult(null); return;} Legendary legend=plugin.getLegendaryManager().legendary(result); if(legend!=null&&(!plugin.getConfig().getBoolean("recipes.legendary-recipes",true)||!plugin.getLegendaryManager().enabled(legend))){event.getInventory().setResult(null); return;} if(plugin.getGameManager().game()!=null&&plugin.getGameManager().game().scenario(Scenario.HASTEY_BOYS)&&isTool(result.getType())){ ItemStack edit=result.clone(); edit.addUnsafeEnchantment(Enchantment.EFFICIENCY,3); edit.addUnsafeEnchantment(Enchantment.UNBREAKING,3); event.getInventory().setResult(edit); } }
    /**
     * Ids other than the three named ones, legendaries included, always count as enabled here;
     * legendaries are gated separately in prepare.
     */
    private boolean enabled(String id){ return switch(id){case "golden_head"->plugin.getConfig().getBoolean("recipes.golden-head",true); case "light_apple"->plugin.getConfig().getBoolean("recipes.light-apple",true); case "hastey_pickaxe"->plugin.getConfig().getBoolean("recipes.hastey-pickaxe",true); default->true;}; }
    /**
     * Matches by name suffix, so hoes and swords are never treated as tools.
     */
    private boolean isTool(Material m){String n=m.name(); return n.endsWith("_PICKAXE")||n.endsWith("_AXE")||n.endsWith("_SHOVEL");}
}
