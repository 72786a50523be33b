// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.enchantments;

public enum Enchantment { EFFICIENCY, UNBREAKING, SHARPNESS, PROTECTION, POWER, FEATHER_FALLING }
