// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit;

public final class WorldCreator {
    private final String name;
    private long seed;

    public WorldCreator(String name) { this.name = name; }
    public String name() { return name; }
    public long seed() { return seed; }
    public WorldCreator seed(long seed) { this.seed = seed; return this; }
    /** Every stand-in world is the same flat world, so these settings change nothing. */
    public WorldCreator environment(World.Environment environment) { return this; }
    public WorldCreator type(WorldType type) { return this; }
    public WorldCreator generateStructures(boolean generate) { return this; }
}
