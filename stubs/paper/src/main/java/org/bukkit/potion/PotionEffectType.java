// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.potion;

public enum PotionEffectType { REGENERATION, SLOWNESS, SPEED, GLOWING, ABSORPTION }
