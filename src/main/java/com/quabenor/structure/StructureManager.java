/*
 * Builds the blocks for a UHC game and later restores them: a flattened central arena with a
 * beacon pillar, lanterns and a ring of chests, glass spawn cages around it, randomly scattered
 * themed structures and trees, a deathmatch disc and a small dirt island. Every block change goes
 * through set, which keeps the first prior state of each block per game id so cleanup can put the
 * world back. Chests are registered in lootChests, filled when placed, checked again one tick
 * later, and filled on first open if still empty. Structures and trees wait for an async chunk
 * load and then build on the main thread, but only if that game is still the current one.
 * createCornucopia must run before cageSpawn or releaseCages return anything, and cleanup drops
 * all state for the game.
 */
package com.quabenor.structure;

import com.quabenor.WuhcPlugin;
import com.quabenor.game.UhcGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class StructureManager implements Listener {
    private final WuhcPlugin plugin;
    /**
     * Per game id, maps each changed block's location to the state it had before this manager
     * first touched it.
     */
    private final Map<UUID, Map<Location, BlockState>> originals = new HashMap<>();
    /**
     * Every glass block location of every cage for a game, kept so releaseCages can clear them.
     */
    private final Map<UUID, List<Location>> cageBlocks = new HashMap<>();
    /**
     * Cage spawn points in placement order, so index i is the cage at angle 2*pi*i/playerCount.
     */
    private final Map<UUID, List<Location>> cageSpawns = new HashMap<>();
    /**
     * Tracked chests per game, keyed by block-aligned location from lootKey.
     */
    private final Map<UUID,Map<Location,LootChest>> lootChests=new HashMap<>();
    /**
     * Config names in structures.enabled-types are uppercased and matched against these constants.
     */
    private enum StructureType { RUIN, WATCHTOWER, MANOR, FORGE, TEMPLE, LEGEND_SHRINE, MINESHAFT, BATTLEFIELD }
    /**
     * supply picks the legendary table over the low-tier pool; initialised means loot was written;
     * opened means a player has opened it, after which it is never refilled.
     */
    private record LootChest(boolean supply, boolean initialised, boolean opened) {}
    public StructureManager(WuhcPlugin plugin) { this.plugin = plugin; }

    /**
     * Flattens the arena, then builds the floor, pillar, lanterns, chests and cages on top, so the
     * flattened surface must exist before anything else is placed.
     */
    public void createCornucopia(UhcGame game, int playerCount) {
        int cx = (int) plugin.getConfig().getDouble("game.center-x", 0);
        int cz = (int) plugin.getConfig().getDouble("game.center-z", 0);
        // The flat radius is at least 24 (default 42); the floor sits one block above the returned
        // surface Y.
        int surfaceY = flattenCornucopiaArea(game, cx, cz, Math.max(24, plugin.getConfig().getInt("cornucopia.flat-radius", 42)));
        Location base = new Location(game.world(), cx, surfaceY + 1, cz);
        for (int x=-14; x<=14; x++) for (int z=-14; z<=14; z++) {
            // Squared distance picks the ring: d from 144 to 196 is 12 to 14 blocks out, so (12,5)
            // gives 169 and becomes andesite, while (5,5) gives 50 and becomes grass.
            int d=x*x+z*z;
            if (d<=196 && d>=144) set(game,base,x,0,z,Material.POLISHED_ANDESITE);
            else if (d<144) set(game,base,x,0,z,Material.GRASS_BLOCK);
        }
        // The center column is chiseled stone bricks for y 0 to 5 with a beacon at y 6, and four
        // stone brick posts at (±6,±6) rise for y 0 to 4.
        for (int y=0;y<7;y++) { set(game,base,0,y,0,y==6?Material.BEACON:Material.CHISELED_STONE_BRICKS); if (y<5) for(int[] c:new int[][]{{-6,-6},{6,-6},{-6,6},{6,6}}) set(game,base,c[0],y,c[1],Material.STONE_BRICKS); }
        // Grid points 5 apart from -10 to 10 whose squared distance exceeds 90 get lanterns; this
        // skips the nine inner points such as (5,5) at 50 and keeps 16 outer ones such as (10,0)
        // at 100.
        for (int x=-10;x<=10;x+=5) for (int z=-10;z<=10;z+=5) if (x*x+z*z>90) set(game,base,x,1,z,Material.LANTERN);
        int count=Math.max(1,plugin.getConfig().getInt("cornucopia.central-chest-count",16));
        // Chests sit evenly on a radius-9 circle, rounded to blocks; with 16 chests, i=1 is at
        // 22.5 degrees, giving (8,3).
        for(int i=0;i<count;i++){ double a=2*Math.PI*i/count; chest(game,base,(int)Math.round(Math.cos(a)*9),1,(int)Math.round(Math.sin(a)*9)); }
        // The legendary supply chest is off by default and sits four blocks from the pillar.
        if(plugin.getConfig().getBoolean("structures.legendary-supply-enabled",false)) supplyChest(game,base,0,1,4);
        makeCages(game,base,playerCount);
    }
    /**
     * Radius is at least 16 (default 28) and wall height at least 3 (default 4); lists are
     * appended to, so each call adds further cages.
     */
    private void makeCages(UhcGame game, Location center, int playerCount){
        int radius=Math.max(16,plugin.getConfig().getInt("cornucopia.cage-radius",28));
        int height=Math.max(3,plugin.getConfig().getInt("cornucopia.cage-height",4));
        List<Location> blocks=cageBlocks.computeIfAbsent(game.id(),k->new ArrayList<>()); List<Location> spawns=cageSpawns.computeIfAbsent(game.id(),k->new ArrayList<>());
        // Each 3x3 cage has a full glass floor, walls on the eight border columns up to height,
        // and a full roof at height+1, leaving the center column open; with 4 players and radius
        // 28 the offsets are (28,0), (0,28), (-28,0), (0,-28). The spawn is the center block plus
        // (0.5,1,0.5), standing on the floor.
        for(int i=0;i<playerCount;i++){ double angle=2*Math.PI*i/Math.max(1,playerCount); int x=center.getBlockX()+(int)Math.round(Math.cos(angle)*radius); int z=center.getBlockZ()+(int)Math.round(Math.sin(angle)*radius); Location b=new Location(game.world(),x,center.getBlockY(),z); for(int dx=-1;dx<=1;dx++) for(int dz=-1;dz<=1;dz++){ cageSet(game,blocks,b,dx,0,dz,Material.GLASS); for(int y=1;y<=height;y++) if(Math.abs(dx)==1||Math.abs(dz)==1) cageSet(game,blocks,b,dx,y,dz,Material.GLASS); cageSet(game,blocks,b,dx,height+1,dz,Material.GLASS); } if(plugin.getConfig().getBoolean("cornucopia.cage-starter-chest",false)) chest(game,b,0,1,0); spawns.add(b.clone().add(.5,1,.5)); }
    }
    /**
     * Returns a clone so callers cannot move the stored spawn, or null if no cages exist or the
     * index is out of range.
     */
    public Location cageSpawn(UhcGame game,int index){ List<Location> all=cageSpawns.get(game.id()); return all!=null&&index>=0&&index<all.size()?all.get(index).clone():null; }
    /**
     * Clears cage glass without physics; originals were already recorded by cageSet, so cleanup
     * can still restore those blocks, and the glass-break sound plays three blocks above the arena
     * center's highest block.
     */
    public void releaseCages(UhcGame game){ List<Location> blocks=cageBlocks.get(game.id()); if(blocks==null)return; for(Location loc:blocks) loc.getBlock().setType(Material.AIR,false); Location sound=new Location(game.world(),plugin.getConfig().getDouble("game.center-x",0),game.world().getHighestBlockYAt((int)plugin.getConfig().getDouble("game.center-x",0),(int)plugin.getConfig().getDouble("game.center-z",0))+3,plugin.getConfig().getDouble("game.center-z",0)); game.world().playSound(sound,Sound.BLOCK_GLASS_BREAK,2f,.7f); }
    /**
     * Schedules structure placement, then tree placement ten ticks later.
     */
    public void generate(UhcGame game) {
        // Unknown type names are skipped silently, so a typo just leaves that type out.
        List<StructureType> allowed=new ArrayList<>(); for(String configured:plugin.getConfig().getStringList("structures.enabled-types")) try{allowed.add(StructureType.valueOf(configured.toUpperCase(Locale.ROOT)));}catch(IllegalArgumentException ignored){}
        int min=Math.max(1,plugin.getConfig().getInt("structures.min-radius",55)); int max=Math.max(min+1,plugin.getConfig().getInt("structures.max-radius",115));
        // keep placements inside the pre-generated area
        int loadedLimit=Math.max(16,plugin.getConfig().getInt("world.pre-generate-radius-chunks",8)*16-8);
        // loadedLimit is chunks*16-8 with a floor of 16 (120 by default); if pre-generation is 3
        // chunks, max becomes 40 and min 39, which keeps min below max for nextDouble.
        max=Math.min(max,loadedLimit); min=Math.min(min,Math.max(1,max-1));
        // With no valid types the count is zero, which also avoids the modulo by zero below.
        int cx=(int)plugin.getConfig().getDouble("game.center-x",0), cz=(int)plugin.getConfig().getDouble("game.center-z",0); int count=allowed.isEmpty()?0:Math.max(0,plugin.getConfig().getInt("structures.count",10));
        // Types are handed out round-robin, so allowed [RUIN, TEMPLE] with count 5 yields R, T, R,
        // T, R at random angles and distances.
        for(int i=0;i<count;i++){ double a=ThreadLocalRandom.current().nextDouble(Math.PI*2); double r=ThreadLocalRandom.current().nextDouble(min,max); int x=cx+(int)(Math.cos(a)*r), z=cz+(int)(Math.sin(a)*r); StructureType type=allowed.get(i%allowed.size()); whenGroundReady(game,x,z,base->buildStructure(game,type,base));}
        Bukkit.getScheduler().runTaskLater(plugin, ()->generateCustomTrees(game), 10L);
    }
    /**
     * Each builder treats base as the block just above the ground.
     */
    private void buildStructure(UhcGame game, StructureType type, Location base){ switch(type){ case RUIN->ruin(game,base); case WATCHTOWER->tower(game,base); case MANOR->manor(game,base); case FORGE->forge(game,base); case TEMPLE->temple(game,base); case LEGEND_SHRINE->shrine(game,base); case MINESHAFT->mineshaft(game,base); case BATTLEFIELD->battlefield(game,base); } }
    // loads the chunk asynchronously, then builds on the main thread on top of solid, non-leaf ground
    private void whenGroundReady(UhcGame game,int x,int z,Consumer<Location> build){game.world().getChunkAtAsync(x>>4,z>>4,true).thenAccept(chunk->Bukkit.getScheduler().runTask(plugin,()->{if(plugin.getGameManager().game()!=game)return; Block ground=game.world().getHighestBlockAt(x,z); if(!ground.getType().isSolid()||ground.getType().name().contains("LEAVES")) return; build.accept(ground.getLocation().add(0,1,0));}));}
    /**
     * A 9x9 mossy outline with 4-tall stone brick corner posts and one center chest.
     */
    private void ruin(UhcGame g,Location b){ for(int x=-4;x<=4;x++) for(int z=-4;z<=4;z++) if(Math.abs(x)==4||Math.abs(z)==4) set(g,b,x,0,z,Material.MOSSY_COBBLESTONE); for(int y=1;y<=4;y++){ set(g,b,-4,y,-4,Material.STONE_BRICKS); set(g,b,4,y,-4,Material.STONE_BRICKS); set(g,b,-4,y,4,Material.STONE_BRICKS); set(g,b,4,y,4,Material.STONE_BRICKS);} chest(g,b,0,1,0);}
    /**
     * An 11-high 5x5 cobblestone shell with a plank top ring, a ladder block at the center floor,
     * and chests at heights 1 and 8 in the center column.
     */
    private void tower(UhcGame g,Location b){ for(int y=0;y<11;y++)for(int x=-2;x<=2;x++)for(int z=-2;z<=2;z++) if(Math.abs(x)==2||Math.abs(z)==2) set(g,b,x,y,z,y==10?Material.OAK_PLANKS:Material.COBBLESTONE); set(g,b,0,0,0,Material.LADDER); chest(g,b,0,1,0); chest(g,b,0,8,0);}
    /**
     * A 13x11 plank floor, log walls up to height 5 on the edges, a full plank roof at 6, and
     * three chests.
     */
    private void manor(UhcGame g,Location b){ for(int x=-6;x<=6;x++)for(int z=-5;z<=5;z++){ boolean edge=Math.abs(x)==6||Math.abs(z)==5; set(g,b,x,0,z,Material.DARK_OAK_PLANKS); if(edge)for(int y=1;y<=5;y++) set(g,b,x,y,z,Material.DARK_OAK_LOG);} for(int x=-6;x<=6;x++)for(int z=-5;z<=5;z++) set(g,b,x,6,z,Material.DARK_OAK_PLANKS); chest(g,b,-3,1,0); chest(g,b,3,1,0); chest(g,b,0,1,3);}
    /**
     * A 9x9 blackstone floor, 5-tall basalt corner posts, a blast furnace and anvil, and two
     * chests.
     */
    private void forge(UhcGame g,Location b){ for(int x=-4;x<=4;x++)for(int z=-4;z<=4;z++) set(g,b,x,0,z,Material.BLACKSTONE); for(int y=1;y<=5;y++)for(int[] c:new int[][]{{-4,-4},{4,-4},{-4,4},{4,4}}) set(g,b,c[0],y,c[1],Material.BASALT); set(g,b,0,1,0,Material.BLAST_FURNACE); set(g,b,0,1,2,Material.ANVIL); chest(g,b,-2,1,0); chest(g,b,2,1,0);}
    /**
     * An 11x11 sandstone floor, 7-tall corner posts, glowstone at height 5 above the center, and
     * three chests.
     */
    private void temple(UhcGame g,Location b){ for(int x=-5;x<=5;x++)for(int z=-5;z<=5;z++) set(g,b,x,0,z,Material.SANDSTONE); for(int y=1;y<=7;y++)for(int[] c:new int[][]{{-5,-5},{5,-5},{-5,5},{5,5}}) set(g,b,c[0],y,c[1],Material.CHISELED_SANDSTONE); set(g,b,0,5,0,Material.GLOWSTONE); chest(g,b,0,1,0); chest(g,b,-2,1,2); chest(g,b,2,1,2);}
    /**
     * A 9x9 amethyst floor, crying obsidian at the center, two 5-tall amethyst pillars on the x
     * axis, and two chests.
     */
    private void shrine(UhcGame g,Location b){ for(int x=-4;x<=4;x++)for(int z=-4;z<=4;z++) set(g,b,x,0,z,Material.AMETHYST_BLOCK); set(g,b,0,1,0,Material.CRYING_OBSIDIAN); for(int y=1;y<6;y++){set(g,b,-4,y,0,Material.AMETHYST_BLOCK);set(g,b,4,y,0,Material.AMETHYST_BLOCK);} chest(g,b,0,1,3); chest(g,b,0,1,-3);}
    /**
     * Two plank rails at z=±2 with log posts where x%4 is 0, which is x=-4, 0 and 4 in this range.
     */
    private void mineshaft(UhcGame g,Location b){ for(int x=-7;x<=7;x++){set(g,b,x,0,-2,Material.OAK_PLANKS); set(g,b,x,0,2,Material.OAK_PLANKS); if(x%4==0)for(int y=1;y<=4;y++){set(g,b,x,y,-2,Material.OAK_LOG); set(g,b,x,y,2,Material.OAK_LOG);}} chest(g,b,-3,1,0); chest(g,b,3,1,0);}
    /**
     * Coarse dirt goes where the squared distance divides by 3, such as (3,0) at 9 but not (1,1)
     * at 2; fences on cobblestone sit at x=-4, 0 and 4.
     */
    private void battlefield(UhcGame g,Location b){ for(int x=-6;x<=6;x++)for(int z=-6;z<=6;z++) if((x*x+z*z)%3==0) set(g,b,x,0,z,Material.COARSE_DIRT); for(int i=-4;i<=4;i+=4){set(g,b,i,1,0,Material.OAK_FENCE); set(g,b,i,0,0,Material.COBBLESTONE);} chest(g,b,0,1,3); chest(g,b,0,1,-3);}
    /**
     * Uses the same radius clamping as generate (defaults 42 to 120) and cycles tree types by
     * index.
     */
    private void generateCustomTrees(UhcGame game){ if(!plugin.getConfig().getBoolean("trees.enabled",true)) return; List<String> types=plugin.getConfig().getStringList("trees.types"); if(types.isEmpty()) return; int min=Math.max(1,plugin.getConfig().getInt("trees.min-radius",42)),max=Math.max(min+1,plugin.getConfig().getInt("trees.max-radius",120)); int loadedLimit=Math.max(16,plugin.getConfig().getInt("world.pre-generate-radius-chunks",8)*16-8); max=Math.min(max,loadedLimit); min=Math.min(min,Math.max(1,max-1)); int cx=(int)plugin.getConfig().getDouble("game.center-x",0),cz=(int)plugin.getConfig().getDouble("game.center-z",0),count=Math.max(0,plugin.getConfig().getInt("trees.count",18)); for(int i=0;i<count;i++){double a=ThreadLocalRandom.current().nextDouble(Math.PI*2),r=ThreadLocalRandom.current().nextDouble(min,max); int x=cx+(int)(Math.cos(a)*r),z=cz+(int)(Math.sin(a)*r); String type=types.get(i%types.size()); whenGroundReady(game,x,z,base->customTree(game,base,type));}}
    /**
     * SPRUCE and CHERRY get their own wood; any other name gives oak. Leaf layers run from
     * height-4 to height+1 with spread canopy minus half the distance from height-1, in integer
     * division: an oak of height 8 gets spread 3 at y 7 and 8 and spread 2 at y 4, 5, 6 and 9,
     * each layer a disc with x²+z² at most spread²+1.
     */
    private void customTree(UhcGame g,Location b,String style){String type=style.toUpperCase(Locale.ROOT); Material log=type.equals("SPRUCE")?Material.SPRUCE_LOG:type.equals("CHERRY")?Material.CHERRY_LOG:Material.OAK_LOG; Material leaves=type.equals("SPRUCE")?Material.SPRUCE_LEAVES:type.equals("CHERRY")?Material.CHERRY_LEAVES:Material.OAK_LEAVES; int height=type.equals("SPRUCE")?10:ThreadLocalRandom.current().nextInt(6,10); for(int y=0;y<height;y++) set(g,b,0,y,0,log); int canopy=type.equals("SPRUCE")?4:3; for(int y=height-4;y<=height+1;y++){int spread=Math.max(1,canopy-Math.abs(y-(height-1))/2); for(int x=-spread;x<=spread;x++)for(int z=-spread;z<=spread;z++) if(x*x+z*z<=spread*spread+1) set(g,b,x,y,z,leaves);}}
    private void chest(UhcGame game,Location base,int x,int y,int z){
        set(game,base,x,y,z,Material.CHEST); Location location=base.clone().add(x,y,z).getBlock().getLocation();
        // Registers the chest as untouched before filling, then schedules a one-tick recheck for a
        // chest that came out empty.
        lootChests.computeIfAbsent(game.id(),k->new HashMap<>()).put(lootKey(location),new LootChest(false,false,false)); fillLoot(game,location,false,false); Bukkit.getScheduler().runTaskLater(plugin,()->verifyInitialLoot(game,location,false),1L);
    }
    private void supplyChest(UhcGame game,Location base,int x,int y,int z){
        set(game,base,x,y,z,Material.CHEST); Location location=base.clone().add(x,y,z).getBlock().getLocation();
        // Same sequence as chest but marked as a supply chest, so every fill uses the legendary
        // table.
        lootChests.computeIfAbsent(game.id(),k->new HashMap<>()).put(lootKey(location),new LootChest(true,false,false)); fillLoot(game,location,true,false); Bukkit.getScheduler().runTaskLater(plugin,()->verifyInitialLoot(game,location,true),1L);
    }
    /**
     * Block location drops fractional coordinates, so any point inside the block maps to the same
     * key.
     */
    private Location lootKey(Location location){ return location.getBlock().getLocation(); }
    // a tick after placement, refills an unopened chest whose contents came out empty
    private void verifyInitialLoot(UhcGame game,Location location,boolean supply){ Location key=lootKey(location); if(plugin.getGameManager().game()!=game) return; if(!(key.getBlock().getState() instanceof Chest chest)) return; LootChest known=lootChests.getOrDefault(game.id(),Map.of()).get(key); if(known!=null&&!known.opened()&&chest.getBlockInventory().isEmpty()) fillLoot(game,key,supply,true); }
    private void fillLoot(UhcGame game,Location location,boolean supply,boolean force){
        // Stops if another game has become current or the block is no longer a chest.
        Location key=lootKey(location); if(plugin.getGameManager().game()!=game) return; if(!(key.getBlock().getState() instanceof Chest chest)) return;
        // An initialised chest is written again only when force is set, as by the one-tick
        // recheck.
        LootChest known=lootChests.getOrDefault(game.id(),Map.of()).get(key); if(known!=null&&known.initialised()&&!force) return;
        writeLoot(chest.getBlockInventory(),supply);
        // Keeps the opened flag while marking the chest initialised.
        boolean opened=known!=null&&known.opened(); lootChests.computeIfAbsent(game.id(),k->new HashMap<>()).put(key,new LootChest(supply,true,opened));
    }
    /**
     * Clears every slot first, so a write replaces the contents and never adds to them.
     */
    private void writeLoot(Inventory inv,boolean supply){inv.setContents(new ItemStack[inv.getSize()]);
        // Each key under structures.legendary-supply is a material name with its count as value
        // (at least 1); names that match no material are skipped.
        if(supply){ ConfigurationSection section=plugin.getConfig().getConfigurationSection("structures.legendary-supply"); if(section!=null) for(String name:section.getKeys(false)){Material m=Material.matchMaterial(name); if(m!=null) inv.addItem(new ItemStack(m,Math.max(1,section.getInt(name,1))));}}
        else{ List<Material> pool=new ArrayList<>(); for(String raw:plugin.getConfig().getStringList("structures.low-tier-pool")){Material m=Material.matchMaterial(raw); if(m!=null&&isSafeLowTier(m)) pool.add(m);} if(pool.isEmpty()) pool.addAll(List.of(Material.OAK_LOG,Material.COBBLESTONE,Material.STICK,Material.APPLE,Material.BREAD)); Collections.shuffle(pool); int min=Math.max(5,plugin.getConfig().getInt("structures.low-tier-min-stacks",5)),max=Math.max(min,plugin.getConfig().getInt("structures.low-tier-max-stacks",8)); int stacks=Math.min(pool.size(),ThreadLocalRandom.current().nextInt(min,max+1)); int maxAmount=Math.max(1,plugin.getConfig().getInt("structures.low-tier-max-amount",16)); for(int index=0;index<stacks;index++){Material material=pool.get(index); int cap=material.getMaxStackSize()==1?1:Math.min(maxAmount,material.getMaxStackSize()); inv.addItem(new ItemStack(material,ThreadLocalRandom.current().nextInt(1,cap+1)));}}}
    /**
     * Rejects by name substring, so IRON_INGOT, GOLDEN_CARROT and ENCHANTED_BOOK are all excluded.
     */
    private boolean isSafeLowTier(Material material){String name=material.name(); return !(name.contains("IRON")||name.contains("GOLD")||name.contains("DIAMOND")||name.contains("NETHERITE")||name.contains("EMERALD")||name.contains("ENCHANTED")||name.contains("GOLDEN_APPLE")||name.equals("TRIDENT")||name.equals("CROSSBOW"));}
    /**
     * On the first open of a tracked chest, writes loot only if it is empty, then marks it
     * initialised and opened so later opens never refill it.
     */
    @EventHandler
    public void onOpen(InventoryOpenEvent event){UhcGame game=plugin.getGameManager().game(); if(game==null)return; Location raw=event.getInventory().getLocation(); if(raw==null)return; Location key=lootKey(raw); LootChest loot=lootChests.getOrDefault(game.id(),Map.of()).get(key); if(loot==null||loot.opened())return; if(event.getInventory().isEmpty()) writeLoot(event.getInventory(),loot.supply()); lootChests.get(game.id()).put(key,new LootChest(loot.supply(),true,true));}
    // levels the area to the highest sampled surface: cuts terrain above it and fills dirt below it
    private int flattenCornucopiaArea(UhcGame game, int cx, int cz, int radius) { World world=game.world(); int surface=world.getHighestBlockYAt(cx,cz); for(int x=-radius;x<=radius;x+=4)for(int z=-radius;z<=radius;z+=4) if (x*x+z*z<=radius*radius) surface=Math.max(surface,world.getHighestBlockYAt(cx+x,cz+z)); Location origin=new Location(world,0,0,0); for(int x=-radius;x<=radius;x++)for(int z=-radius;z<=radius;z++) if(x*x+z*z<=radius*radius){int wx=cx+x,wz=cz+z;int top=world.getHighestBlockYAt(wx,wz);if(top>surface)for(int y=surface+1;y<=top;y++)set(game,origin,wx,y,wz,Material.AIR);if(top<surface)for(int y=top+1;y<surface;y++)set(game,origin,wx,y,wz,Material.DIRT);set(game,origin,wx,surface,wz,Material.GRASS_BLOCK);} return surface; }
    /**
     * Returns a random count from 1 to the configured value, which is raised to at least 1.
     */
    private int amount(String path,int fallback){int max=Math.max(1,plugin.getConfig().getInt(path,fallback)); return ThreadLocalRandom.current().nextInt(1,max+1);}
    /**
     * Goes through set so the original state is recorded, and also lists the block for
     * releaseCages.
     */
    private void cageSet(UhcGame game,List<Location> cages,Location base,int x,int y,int z,Material material){Location loc=base.clone().add(x,y,z); set(game,base,x,y,z,material); cages.add(loc);}

    // records the first original state of every changed block so cleanup can restore it
    private void set(UhcGame game, Location base, int x, int y, int z, Material type) {
        // putIfAbsent keeps only the first state, so a block changed twice restores to its
        // pre-game form; physics is off for every change.
        Block block = base.clone().add(x, y, z).getBlock(); originals.computeIfAbsent(game.id(), k -> new HashMap<>()).putIfAbsent(block.getLocation(), block.getState()); block.setType(type, false);
    }

    /**
     * An obsidian disc of radius 34, where 34 squared is 1156.
     */
    public void makeDeathmatchPlatform(UhcGame game, int cx, int y, int cz) { Location base = new Location(game.world(), cx, y, cz); for (int x=-34;x<=34;x++) for (int z=-34;z<=34;z++) if (x*x+z*z<=1156) set(game,base,x,0,z,Material.OBSIDIAN); }
    /**
     * A 7x7 dirt pad with one grass block above its center.
     */
    public void makeOneBlockIsland(UhcGame game, int x, int y, int z) { Location base=new Location(game.world(),x,y,z); for(int dx=-3;dx<=3;dx++) for(int dz=-3;dz<=3;dz++) set(game,base,dx,0,dz,Material.DIRT); set(game,base,0,1,0,Material.GRASS_BLOCK); }

    /**
     * All per-game maps are dropped even when restoring is turned off; update(true, false) forces
     * each saved type back without physics.
     */
    public void cleanup(UhcGame game) { Map<Location, BlockState> changed = originals.remove(game.id()); cageBlocks.remove(game.id()); cageSpawns.remove(game.id()); lootChests.remove(game.id()); if (changed == null || !plugin.getConfig().getBoolean("structures.cleanup-after-game", true)) return; for (BlockState state : changed.values()) state.update(true, false); }
}
