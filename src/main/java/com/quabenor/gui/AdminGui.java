/*
 * Builds chest-style admin menus and turns clicks on them into game actions, config edits and
 * recipe changes. Every menu carries a Holder record that names its Page and, for some pages, a
 * config path or recipe marker. The click listener acts only on inventories with that holder: it
 * cancels the click, then sends it to the handler for that page. Most handlers change state, save
 * the config and redraw the same page so it shows the new value. Text config values take two
 * steps: configClick records the player's pending path and closes the menu, then configChat
 * applies that player's next chat message on the main thread.
 */
package com.quabenor.gui;

import com.quabenor.WuhcPlugin;
import com.quabenor.game.GameMode;
import com.quabenor.game.Scenario;
import com.quabenor.game.UhcGame;
import com.quabenor.game.UhcKit;
import com.quabenor.legend.Legendary;
import com.quabenor.util.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class AdminGui implements Listener {
    private final WuhcPlugin plugin;
    /**
     * Maps a player's UUID to the full dotted config path that is waiting for chat input. It is a
     * concurrent map because AsyncPlayerChatEvent may fire off the main thread. Each player has at
     * most one entry, so a new click replaces an older pending path.
     */
    private final Map<UUID, String> pendingTextEdits = new ConcurrentHashMap<>();

    /**
     * Tells click which handler to run for the open menu.
     */
    private enum Page { MAIN, MODES, SCENARIOS, KITS, LEGENDARIES, RECIPES, STRUCTURES, RECIPE_BOOK, RECIPE_EDIT, CONFIG }

    /**
     * Tags inventories as menus of this class, and click and drag ignore any top inventory without
     * it. configPath holds the config path on CONFIG pages and "edit:<id>" or "view:<id>" on
     * RECIPE_EDIT pages; other pages pass null.
     */
    private record Holder(Page page, String configPath) implements InventoryHolder {
        @Override
        public Inventory getInventory() {
            return null;
        }
    }

    public AdminGui(WuhcPlugin plugin){this.plugin=plugin;}

    /**
     * Colours the name and each lore line through Text.color; with no lore arguments the item gets
     * an empty lore list.
     */
    private ItemStack icon(Material m,String name,String... lore){
        ItemStack item=new ItemStack(m); ItemMeta meta=item.getItemMeta();
        meta.setDisplayName(Text.color(name));
        List<String>list=new ArrayList<>(); for(String l:lore)list.add(Text.color(l)); meta.setLore(list); item.setItemMeta(meta); return item;
    }

    /**
     * Colours the name green when on and red when off, and adds the detail, the state word and a
     * click hint as lore.
     */
    private void toggle(Inventory inv,int slot,Material m,String name,boolean on,String detail){
        inv.setItem(slot,icon(m,(on?"&a":"&c")+name,"&7"+detail,on?"&aENABLED":"&cDISABLED","&eClick to toggle"));
    }

    /**
     * Places the arrow at size minus 5: slot 22 in a 27-slot menu, 40 in a 45-slot menu and 49 in
     * a 54-slot menu. click treats that slot as "back to main" except on CONFIG and RECIPE_EDIT
     * pages, which handle slots 49 and 40 themselves.
     */
    private void back(Inventory inv){inv.setItem(inv.getSize()-5,icon(Material.ARROW,"&7Back","&7Return to Wuhc control"));}

    public void openMain(Player p){
        // Players without wuhc.admin get the configured no-permission message and no menu.
        if(!p.hasPermission("wuhc.admin")){Text.message(plugin,p,"no-permission");return;}
        // Slots 10 to 16 match the MAIN switch in click; the queue item in slot 17 has no click
        // action.
        Inventory i=Bukkit.createInventory(new Holder(Page.MAIN,null),27,Text.color("&8Wuhc &6Admin Control"));
        UhcGame g=plugin.getGameManager().game();
        i.setItem(10,icon(Material.COMPASS,"&6Game Modes",g==null?"&7No active game":"&e"+g.mode().display()+" &7— "+g.phase()));
        i.setItem(11,icon(Material.REDSTONE,"&dCustom Scenarios","&7Toggle scenarios for the next game","&f"+plugin.getGameManager().selectedScenarios().size()+" selected"));
        i.setItem(12,icon(Material.IRON_PICKAXE,"&bKits","&7Enable or disable player kits"));
        i.setItem(13,icon(Material.NETHER_STAR,"&6Legendary Items","&7Manage legendary rotation"));
        i.setItem(14,icon(Material.KNOWLEDGE_BOOK,"&eCustom Recipes","&7Manage UHC and legendary crafts"));
        i.setItem(15,icon(Material.CHEST,"&aStructures & Loot","&7Cornucopia, cages, loot and structures"));
        i.setItem(16,icon(Material.COMPARATOR,"&fAll Settings Editor","&7Browse and change every config value","&eClick to open"));
        i.setItem(17,icon(Material.PAPER,"&fQueue","&7"+plugin.getGameManager().queue().size()+" players queued","&7Use /wuhc join"));
        p.openInventory(i);
    }

    private void modes(Player p){
        Inventory i=Bukkit.createInventory(new Holder(Page.MODES,null),27,Text.color("&8Wuhc &6Game Modes"));
        GameMode[] modes=GameMode.values(); Material[] icons={Material.IRON_SWORD,Material.SHIELD,Material.WHITE_BANNER,Material.GRASS_BLOCK};
        // Mode n goes in slot 10+n with icons[n], and modeClick turns slots 10 to 13 back into
        // GameMode.values()[s-10], so the icon order follows the enum order.
        for(int n=0;n<modes.length;n++)i.setItem(10+n,icon(icons[n],"&aStart "+modes[n].display(),"&7Start with current queue","&eClick to start"));
        i.setItem(16,icon(Material.BARRIER,"&cStop Active Game","&7Restore all players and clean structures"));
        back(i); p.openInventory(i);
    }

    private void scenarios(Player p){
        Inventory i=Bukkit.createInventory(new Holder(Page.SCENARIOS,null),54,Text.color("&8Wuhc &dCustom Scenarios"));
        // Scenarios fill slots from 0 in enum order, and scenarioClick uses the slot number
        // directly as the index into Scenario.values().
        int n=0; for(Scenario s:Scenario.values()){boolean on=plugin.getGameManager().selectedScenarios().contains(s);toggle(i,n++,Material.REPEATER,s.display(),on,s.description());}
        back(i); p.openInventory(i);
    }

    private void kits(Player p){
        Inventory i=Bukkit.createInventory(new Holder(Page.KITS,null),27,Text.color("&8Wuhc &bKits"));
        List<String>enabled=plugin.getConfig().getStringList("kits.enabled-kits"); int n=10;
        // A kit shows as enabled when any entry in kits.enabled-kits matches its enum name,
        // ignoring case; slot 10+index matches the idx=s-10 lookup in kitClick.
        for(UhcKit k:UhcKit.values())toggle(i,n++,k.icon(),k.display(),enabled.stream().anyMatch(x->x.equalsIgnoreCase(k.name())),k.description());
        back(i); p.openInventory(i);
    }

    private void legends(Player p){
        Inventory i=Bukkit.createInventory(new Holder(Page.LEGENDARIES,null),27,Text.color("&8Wuhc &6Legendary Rotation"));
        List<String>enabled=plugin.getConfig().getStringList("legendary.enabled-items"); int n=10;
        for(Legendary leg:Legendary.values())toggle(i,n++,leg.material(),leg.display(),enabled.stream().anyMatch(x->x.equalsIgnoreCase(leg.name())),leg.lore());
        back(i); p.openInventory(i);
    }

    private void recipes(Player p){
        Inventory i=Bukkit.createInventory(new Holder(Page.RECIPES,null),27,Text.color("&8Wuhc &eRecipes"));
        // Each flag defaults to true when its key is missing, the same default recipeClick uses,
        // so the first click on an unset flag writes false.
        toggle(i,10,Material.PLAYER_HEAD,"Golden Head",plugin.getConfig().getBoolean("recipes.golden-head",true),"Player head + gold");
        toggle(i,11,Material.GOLDEN_APPLE,"Light Apple",plugin.getConfig().getBoolean("recipes.light-apple",true),"Gold nuggets + apple");
        toggle(i,12,Material.IRON_PICKAXE,"Hastey Pickaxe",plugin.getConfig().getBoolean("recipes.hastey-pickaxe",true),"Enchanted iron pickaxe");
        toggle(i,13,Material.NETHER_STAR,"Legendary Recipes",plugin.getConfig().getBoolean("recipes.legendary-recipes",true),"Craft legendary items");
        i.setItem(15,icon(Material.CRAFTING_TABLE,"&bRecipe Viewer & Changer","&7View every recipe and edit ingredients","&eHold a material and click an ingredient"));
        back(i); p.openInventory(i);
    }

    private void structures(Player p){
        Inventory i=Bukkit.createInventory(new Holder(Page.STRUCTURES,null),36,Text.color("&8Wuhc &aStructures & Loot"));
        toggle(i,10,Material.CHEST,"Structures",plugin.getConfig().getBoolean("structures.enabled",true),"Generate temporary loot structures");
        // Unlike kits, structure types are matched case-sensitively with contains, and slots 12 to
        // 19 match the names map in structureClick.
        List<String>types=plugin.getConfig().getStringList("structures.enabled-types");
        toggle(i,12,Material.MOSSY_COBBLESTONE,"Ruins",types.contains("RUIN"),"Small ruined loot site");
        toggle(i,13,Material.OAK_LOG,"Watchtowers",types.contains("WATCHTOWER"),"Tall loot tower");
        toggle(i,14,Material.DARK_OAK_PLANKS,"Manors",types.contains("MANOR"),"Large double chest structure");
        toggle(i,15,Material.BLAST_FURNACE,"Forges",types.contains("FORGE"),"Blackstone legendary forge");
        toggle(i,16,Material.CHISELED_SANDSTONE,"Temples",types.contains("TEMPLE"),"Sandstone loot temple");
        toggle(i,17,Material.AMETHYST_CLUSTER,"Legend Shrines",types.contains("LEGEND_SHRINE"),"Legendary component shrine");
        toggle(i,18,Material.RAIL,"Mineshafts",types.contains("MINESHAFT"),"Wooden mineshaft loot");
        toggle(i,19,Material.IRON_SWORD,"Battlefields",types.contains("BATTLEFIELD"),"Open combat loot site");
        back(i); p.openInventory(i);
    }

    public void openRecipeBook(Player p){
        Inventory inv=Bukkit.createInventory(new Holder(Page.RECIPE_BOOK,null),54,Text.color("&8Wuhc &eRecipe Viewer"));
        int slot=0;
        // Each recipe id takes the next slot in list order; recipeBookClick reads the same list by
        // slot number to find the clicked id.
        for(String id:plugin.getRecipeManager().recipeIds()){
            // Hint lore is added to a clone of the result item, and any lore the item already has
            // is kept in front of the hint.
            ItemStack result=plugin.getRecipeManager().result(id).clone();
            ItemMeta meta=result.getItemMeta();
            List<String>lore=meta.hasLore()?new ArrayList<>(Objects.requireNonNull(meta.getLore())):new ArrayList<>();
            lore.add(Text.color("&eClick to view recipe"));
            meta.setLore(lore); result.setItemMeta(meta); inv.setItem(slot++,result);
        }
        back(inv); p.openInventory(inv);
    }

    private void openRecipeEdit(Player p,String id,boolean editable){
        // The marker prefix records whether ingredient clicks may change the recipe;
        // recipeEditClick reads it back from the holder.
        Inventory inv=Bukkit.createInventory(new Holder(Page.RECIPE_EDIT,(editable?"edit:":"view:")+id),45,Text.color("&8Recipe &7• &e"+plugin.getRecipeManager().displayName(id)));
        String[]pattern=plugin.getRecipeManager().pattern(id);
        Map<Character,Material>ingredients=plugin.getRecipeManager().ingredients(id);
        // Grid position i reads pattern row i/3, column i%3 and lands in slots[i], which lays out
        // a 3x3 block in columns 1 to 3 of rows 1 to 3. For example i=4 reads pattern[1].charAt(1)
        // and fills slot 20.
        int[]slots={10,11,12,19,20,21,28,29,30};
        for(int i=0;i<9;i++){
            char symbol=pattern[i/3].charAt(i%3);
            // Blank pattern cells stay empty and have no ingredient to look up.
            if(symbol==' ')continue;
            Material material=ingredients.get(symbol);
            ItemStack ingredient=icon(material,"&e"+symbol+" &7= &f"+material.name(),editable?"&7Hold a material then click to change this ingredient":"&7Recipe ingredient");
            inv.setItem(slots[i],ingredient);
        }
        inv.setItem(24,plugin.getRecipeManager().result(id));
        back(inv); p.openInventory(inv);
    }

    public void openSettings(Player p,String path){
        // A null or blank path means the root of the config; a section that is missing sends the
        // player back to the main menu.
        Object raw=path==null||path.isBlank()?plugin.getConfig():plugin.getConfig().getConfigurationSection(path);
        if(raw==null){Text.send(p,"&cThat configuration section no longer exists.");openMain(p);return;}
        String title=path==null||path.isBlank()?"&8Wuhc &fAll Settings":"&8Settings &7• &f"+path;
        // A null path is stored as "" so configClick treats it as the root.
        Inventory i=Bukkit.createInventory(new Holder(Page.CONFIG,path==null?"":path),54,Text.color(title));
        // Keys are sorted so that slot s always shows the s-th key; configClick rebuilds the same
        // sorted list to find which key was clicked.
        List<String>keys=new ArrayList<>(((ConfigurationSection)raw).getKeys(false)); Collections.sort(keys);
        // Only slots 0 to 44 hold keys, leaving the bottom row for the navigation arrow at 49.
        int limit=Math.min(45,keys.size());
        for(int s=0;s<limit;s++){
            String key=keys.get(s); String full=(path==null||path.isBlank())?key:path+"."+key;
            Object v=plugin.getConfig().get(full);
            if(v instanceof ConfigurationSection) i.setItem(s,icon(Material.CHEST,"&e"+key,"&7Section","&eClick to open"));
            else if(v instanceof Boolean bool) i.setItem(s,icon(bool?Material.LIME_DYE:Material.GRAY_DYE,(bool?"&a":"&c")+key,"&7Value: &f"+bool,"&eClick to toggle"));
            else if(v instanceof Number n) i.setItem(s,icon(Material.CLOCK,"&b"+key,"&7Value: &f"+n,"&eLeft: + | Right: - | Shift: x10"));
            else if(v instanceof List<?> list) i.setItem(s,icon(Material.BOOK,"&d"+key,"&7List: &f"+String.join(", ",list.stream().map(String::valueOf).toList()),"&eClick, then type comma-separated values in chat"));
            else i.setItem(s,icon(Material.PAPER,"&f"+key,"&7Value: &f"+v,"&eClick, then type a new value in chat"));
        }
        // The warning replaces the icon of the fifth key, and configClick refuses clicks on slot 4
        // in this case.
        if(keys.size()>45)i.setItem(4,icon(Material.BARRIER,"&cOnly first 45 keys shown","&7Create sub-sections for more settings."));
        i.setItem(49,icon(Material.ARROW,path==null||path.isBlank()?"&7Back to Admin Control":"&7Up one section","&eClick to return"));
        p.openInventory(i);
    }

    private void configClick(Player p,String path,int slot,boolean right,boolean shift){
        // Slot 49 goes up one level: "kits.enabled" opens "kits", "kits" opens the root, and the
        // root returns to the main menu.
        if(slot==49){
            if(path==null||path.isBlank())openMain(p);
            else{int dot=path.lastIndexOf('.');openSettings(p,dot<0?"":path.substring(0,dot));}
            return;
        }
        if(slot<0||slot>=45)return;
        // Rebuilds the same sorted key list as openSettings, so a slot resolves to the key shown
        // there; if the section has since vanished the click does nothing.
        Object raw=path==null||path.isBlank()?plugin.getConfig():plugin.getConfig().getConfigurationSection(path);
        if(raw==null)return;
        List<String>keys=new ArrayList<>(((ConfigurationSection)raw).getKeys(false));Collections.sort(keys);
        // Slot 4 holds the warning icon when more than 45 keys exist.
        if(slot>=keys.size()||slot==4&&keys.size()>45)return;
        String key=keys.get(slot), full=(path==null||path.isBlank())?key:path+"."+key;
        Object value=plugin.getConfig().get(full);
        if(value instanceof ConfigurationSection){openSettings(p,full);return;}
        if(value instanceof Boolean bool){plugin.getConfig().set(full,!bool);plugin.saveConfig();openSettings(p,path);return;}
        if(value instanceof Number n){
            // The step is 1 for Integer and Long and 0.5 for other numbers; shift multiplies it by
            // 10 and a right click makes it negative. For example, Integer 3 with right and shift
            // gives step -10, and max(0, -7) stores 0; Double 2.5 with a left click stores 3.0.
            double step=(n instanceof Integer||n instanceof Long)?1:.5;if(shift)step*=10;if(right)step=-step;
            // Each branch keeps the original numeric type and sets a floor of zero.
            Object updated=n instanceof Integer?(Object)Math.max(0,n.intValue()+(int)step):n instanceof Long?(Object)Math.max(0L,n.longValue()+(long)step):(Object)Math.max(0.0,n.doubleValue()+step);
            plugin.getConfig().set(full,updated);plugin.saveConfig();openSettings(p,path);return;
        }
        // Strings, lists and other values are edited through chat, so the menu is closed to let
        // the player type.
        pendingTextEdits.put(p.getUniqueId(),full);p.closeInventory();
        Text.send(p,"&eEditing &f"+full+"&e. Type the new value in chat. Use commas for a list, or type &fcancel&e.");
    }

    @EventHandler public void configChat(AsyncPlayerChatEvent event){
        // The pending entry is removed first, so only one message is taken per click, even when
        // the player types cancel.
        String path=pendingTextEdits.remove(event.getPlayer().getUniqueId()); if(path==null)return;
        // Cancelling stops the message from being broadcast as normal chat.
        event.setCancelled(true); String input=event.getMessage().trim();
        // The config change and the reply run on the main thread through the scheduler.
        Bukkit.getScheduler().runTask(plugin,()->{
            if(input.equalsIgnoreCase("cancel")){Text.send(event.getPlayer(),"&7Edit cancelled.");return;}
            Object old=plugin.getConfig().get(path);
            // If the old value was a list, the input is split on commas, trimmed and stripped of
            // empty parts, so "a, b,,c" becomes [a, b, c]; otherwise the raw text is stored as a
            // string.
            Object value=old instanceof List<?> ? Arrays.stream(input.split(",")).map(String::trim).filter(v->!v.isEmpty()).toList():input;
            plugin.getConfig().set(path,value);plugin.saveConfig();Text.send(event.getPlayer(),"&aSaved &f"+path+"&a. Reopen the settings editor to continue.");
        });
    }

    /**
     * Drops any pending edit so a player who rejoins does not have a stale chat edit waiting.
     */
    @EventHandler public void configQuit(PlayerQuitEvent e){pendingTextEdits.remove(e.getPlayer().getUniqueId());}

    @EventHandler public void click(InventoryClickEvent event){
        // Runs only when the top inventory belongs to one of these menus.
        if(!(event.getWhoClicked() instanceof Player p))return; Inventory top=event.getView().getTopInventory(); if(!(top.getHolder() instanceof Holder h))return;
        // Every click is cancelled, including clicks in the player's own inventory, so items
        // cannot be taken; raw slots outside the top inventory are then ignored.
        event.setCancelled(true); int s=event.getRawSlot(); if(s<0||s>=top.getSize())return;
        // Slot 16 opens the settings editor at the root by passing an empty path.
        if(h.page==Page.MAIN){switch(s){case 10->modes(p);case 11->scenarios(p);case 12->kits(p);case 13->legends(p);case 14->recipes(p);case 15->structures(p);case 16->openSettings(p,"");}return;}
        if(h.page!=Page.CONFIG && h.page!=Page.RECIPE_EDIT && s==top.getSize()-5){openMain(p);return;}
        switch(h.page){case MODES->modeClick(p,s);case SCENARIOS->scenarioClick(p,s);case KITS->kitClick(p,s);case LEGENDARIES->legendClick(p,s);case RECIPES->recipeClick(p,s);case STRUCTURES->structureClick(p,s);case RECIPE_BOOK->recipeBookClick(p,s);case RECIPE_EDIT->recipeEditClick(p,h.configPath(),s);case CONFIG->configClick(p,h.configPath(),s,event.isRightClick(),event.isShiftClick());default->{}}
    }

    /**
     * Drags are blocked so that items cannot be spread into menu slots.
     */
    @EventHandler public void drag(InventoryDragEvent event){if(event.getView().getTopInventory().getHolder() instanceof Holder)event.setCancelled(true);}

    /**
     * The menu closes only when start reports success; slot 16 ends the active game with a null
     * argument.
     */
    private void modeClick(Player p,int s){ if(s>=10&&s<14){if(plugin.getGameManager().start(GameMode.values()[s-10],p)){p.closeInventory();}}else if(s==16){plugin.getGameManager().end(null);p.closeInventory();} }
    private void scenarioClick(Player p,int s){ if(s>=0&&s<Scenario.values().length){Scenario scenario=Scenario.values()[s];plugin.getGameManager().toggleScenario(scenario);scenarios(p);} }
    /**
     * Works on a copy of the list: removeIf deletes every entry matching the kit name, ignoring
     * case, and if none matched the enum name is added. For example, ["archer"] with kit ARCHER
     * becomes [].
     */
    private void kitClick(Player p,int s){ int idx=s-10;if(idx<0||idx>=UhcKit.values().length)return;List<String>current=new ArrayList<>(plugin.getConfig().getStringList("kits.enabled-kits"));String k=UhcKit.values()[idx].name();if(!current.removeIf(x->x.equalsIgnoreCase(k)))current.add(k);plugin.getConfig().set("kits.enabled-kits",current);plugin.saveConfig();kits(p); }
    /**
     * Uses the same remove-or-add toggle as kitClick, applied to legendary.enabled-items.
     */
    private void legendClick(Player p,int s){ int idx=s-10;if(idx<0||idx>=Legendary.values().length)return;List<String>current=new ArrayList<>(plugin.getConfig().getStringList("legendary.enabled-items"));String k=Legendary.values()[idx].name();if(!current.removeIf(x->x.equalsIgnoreCase(k)))current.add(k);plugin.getConfig().set("legendary.enabled-items",current);plugin.saveConfig();legends(p); }
    private void recipeClick(Player p,int s){
        if(s==15){openRecipeBook(p);return;}
        // Unmapped slots are ignored; mapped ones flip their flag, treating a missing key as true.
        Map<Integer,String>paths=Map.of(10,"recipes.golden-head",11,"recipes.light-apple",12,"recipes.hastey-pickaxe",13,"recipes.legendary-recipes");
        String path=paths.get(s);if(path==null)return;plugin.getConfig().set(path,!plugin.getConfig().getBoolean(path,true));plugin.saveConfig();recipes(p);
    }
    private void recipeBookClick(Player p,int s){
        List<String>ids=plugin.getRecipeManager().recipeIds();
        // The recipe opens editable only for players holding wuhc.admin; everyone else gets a
        // view-only page.
        if(s>=0&&s<ids.size())openRecipeEdit(p,ids.get(s),p.hasPermission("wuhc.admin"));
    }
    private void recipeEditClick(Player p,String marker,int s){
        // marker is "edit:<id>" or "view:<id>"
        boolean editable=marker!=null&&marker.startsWith("edit:");
        // Both prefixes are five characters long, so substring(5) leaves the recipe id.
        String id=marker==null?"":marker.substring(5);
        // Slot 40 is the back arrow: editors return to the recipes page and viewers return to the
        // recipe book.
        if(s==40){if(editable)recipes(p);else openRecipeBook(p);return;}
        if(!editable)return;
        // Finds the grid position of the clicked slot using the same slot table as openRecipeEdit.
        int[]slots={10,11,12,19,20,21,28,29,30}; int pos=-1;for(int i=0;i<slots.length;i++)if(slots[i]==s)pos=i;
        if(pos<0)return; char symbol=plugin.getRecipeManager().pattern(id)[pos/3].charAt(pos%3);
        if(symbol==' ')return; ItemStack held=p.getInventory().getItemInMainHand();
        // The new ingredient is taken from the main-hand item, so an empty hand changes nothing.
        if(held.getType().isAir()){Text.send(p,"&cHold the new ingredient in your main hand, then click this ingredient slot.");return;}
        // Reopens the page as editable so the changed ingredient shows straight away.
        plugin.getRecipeManager().setIngredient(id,symbol,held.getType());Text.send(p,"&aChanged &e"+symbol+" &ato &f"+held.getType().name()+"&a.");openRecipeEdit(p,id,true);
    }
    private void structureClick(Player p,int s){
        // Slot 10 flips the master structures switch, treating a missing key as true.
        if(s==10){plugin.getConfig().set("structures.enabled",!plugin.getConfig().getBoolean("structures.enabled",true));plugin.saveConfig();structures(p);return;}
        Map<Integer,String>names=Map.of(12,"RUIN",13,"WATCHTOWER",14,"MANOR",15,"FORGE",16,"TEMPLE",17,"LEGEND_SHRINE",18,"MINESHAFT",19,"BATTLEFIELD");
        // remove drops only the first exact match; if there was none, the type is added.
        String type=names.get(s);if(type==null)return;List<String>current=new ArrayList<>(plugin.getConfig().getStringList("structures.enabled-types"));if(!current.remove(type))current.add(type);plugin.getConfig().set("structures.enabled-types",current);plugin.saveConfig();structures(p);
    }
}
