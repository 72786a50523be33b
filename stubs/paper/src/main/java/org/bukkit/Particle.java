// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit;

/** Particles are not shown by the stand-in. */
public enum Particle { CHERRY_LEAVES, DRAGON_BREATH }
