// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A flat world: stone below y 60, dirt from 60 to 62, grass at 63 and air above. Changed blocks,
 * chest inventories and entities are kept in memory.
 */
public final class World implements WorldInfo {
    public enum Environment { NORMAL, NETHER, THE_END }

    public static final int MIN_Y = -64, MAX_Y = 319;
    private final String name;
    private final File folder;
    private final WorldBorder border = new WorldBorder(this);
    private final Map<Long, Material> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<Long, Inventory> chests = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, File folder) { this.name = name; this.folder = folder; }

    @Override public String getName() { return name; }
    public File getWorldFolder() { return folder; }
    public WorldBorder getWorldBorder() { return border; }
    /** Weather and time are not simulated. */
    public void setStorm(boolean storm) {}
    public void setThundering(boolean thundering) {}
    public void setTime(long time) {}

    private static long key(int x, int y, int z) { return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL); }
    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    public Material getTypeAt(int x, int y, int z) {
        Material changed = blocks.get(key(x, y, z));
        if (changed != null) return changed;
        return y < MIN_Y || y > 63 ? Material.AIR : y < 60 ? Material.STONE : y < 63 ? Material.DIRT : Material.GRASS_BLOCK;
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        long key = key(x, y, z);
        if (blocks.put(key, type) != type || type != Material.CHEST) chests.remove(key);
        if (!type.isAir()) columnTops.merge(column(x, z), y, Math::max);
    }

    /** One inventory per chest block, whose location is the block's. */
    public Inventory chestInventory(int x, int y, int z) {
        return chests.computeIfAbsent(key(x, y, z), k -> new Inventory(null, 27, "Chest", new Location(this, x, y, z)));
    }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location location) { return location.getBlock(); }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = Math.max(63, columnTops.getOrDefault(column(x, z), MIN_Y)); y > MIN_Y; y--) if (!getTypeAt(x, y, z).isAir()) return y;
        return MIN_Y;
    }
    public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }

    /** Chunks of the flat world always exist, so the future is already complete. */
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate) { return CompletableFuture.completedFuture(new Chunk(this, x, z)); }

    /**
     * Gives the live list, which callers can change, while Paper returns a copy.
     */
    public List<Entity> getEntities() { return entities; }
    public List<Player> getPlayers() { return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList(); }
    public Collection<Entity> getNearbyEntities(Location at, double dx, double dy, double dz) {
        return entities.stream().filter(e -> { Location l = e.getLocation(); return Math.abs(l.getX() - at.getX()) <= dx && Math.abs(l.getY() - at.getY()) <= dy && Math.abs(l.getZ() - at.getZ()) <= dz; }).toList();
    }
    /**
     * Unlike Paper, the drop is not randomly offset from the given location.
     */
    public Item dropItemNaturally(Location at, ItemStack stack) { return new Item(at.clone(), stack.clone()); }

    /**
     * Sounds, particles and lightning do nothing here, while Paper plays and shows them to nearby
     * players.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {}
    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double speed) {}
    public void strikeLightningEffect(Location at) {}
}
