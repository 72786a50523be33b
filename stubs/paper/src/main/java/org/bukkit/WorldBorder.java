// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit;

/** The border's size moves linearly over server ticks while a changeSize is running. */
public final class WorldBorder {
    private final World world;
    private double centerX, centerZ, from = 6.0E7, to = 6.0E7;
    private long start, ticks;

    WorldBorder(World world) { this.world = world; }

    public Location getCenter() { return new Location(world, centerX, 0, centerZ); }
    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public void setCenter(Location center) { setCenter(center.getX(), center.getZ()); }
    public double getSize() {
        long done = Bukkit.getServer().currentTick() - start;
        return done >= ticks ? to : from + (to - from) * done / ticks;
    }
    public void setSize(double size) { changeSize(size, 0); }
    public void changeSize(double size, long ticks) { from = getSize(); to = size; start = Bukkit.getServer().currentTick(); this.ticks = ticks; }
}
