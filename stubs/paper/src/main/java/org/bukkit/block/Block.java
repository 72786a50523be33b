// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.block;

import java.util.List;
import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/** A position in a world; its type is read from and written to the world. */
public final class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return world.getTypeAt(x, y, z); }
    public void setType(Material type) { setType(type, true); }
    public void setType(Material type, boolean physics) { world.setTypeAt(x, y, z, type); }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }
    public BlockState getState() { return getType() == Material.CHEST ? new Chest(this) : new BlockState(this); }

    /** Ores drop their raw item or gem; any other block drops itself. */
    public List<ItemStack> getDrops() {
        Material type = getType();
        if (type.isAir()) return List.of();
        Material drop = switch (type) {
            case IRON_ORE -> Material.RAW_IRON; case GOLD_ORE -> Material.RAW_GOLD; case COPPER_ORE -> Material.RAW_COPPER;
            case COAL_ORE -> Material.COAL; case DIAMOND_ORE -> Material.DIAMOND; default -> type;
        };
        return List.of(new ItemStack(drop));
    }

    @Override public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
    @Override public String toString() { return getType() + "@" + getLocation(); }
}
