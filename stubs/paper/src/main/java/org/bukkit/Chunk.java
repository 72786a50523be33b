// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit;

public record Chunk(World world, int x, int z) {}
