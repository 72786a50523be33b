// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/** A point in a world. add mutates this location; equality is by world and coordinates. */
public final class Location implements Cloneable {
    private World world;
    /**
     * Unlike Bukkit, no yaw or pitch is kept, so equality and clones ignore facing.
     */
    private double x, y, z;

    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }
    public Vector toVector() { return new Vector(x, y, z); }
    /**
     * Bukkit throws when the worlds differ, but this distance ignores the world.
     */
    public double distance(Location o) { return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z)); }

    @Override public Location clone() { return new Location(world, x, y, z); }
    @Override public boolean equals(Object o) { return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z; }
    @Override public int hashCode() { return Objects.hash(world == null ? null : world.getName(), x, y, z); }
    @Override public String toString() { return (world == null ? "null" : world.getName()) + "(" + x + ", " + y + ", " + z + ")"; }
}
