// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit;

public final class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private WorldType type = WorldType.NORMAL;
    private boolean structures = true;
    private long seed;

    public WorldCreator(String name) { this.name = name; }
    public String name() { return name; }
    public long seed() { return seed; }
    public WorldCreator seed(long seed) { this.seed = seed; return this; }
    public WorldCreator environment(World.Environment environment) { this.environment = environment; return this; }
    public World.Environment environment() { return environment; }
    public WorldCreator type(WorldType type) { this.type = type; return this; }
    public WorldType type() { return type; }
    public WorldCreator generateStructures(boolean generate) { structures = generate; return this; }
    public boolean generateStructures() { return structures; }
}
