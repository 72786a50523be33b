// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit;

/** Sounds are not played by the stand-in. */
public enum Sound { BLOCK_AMETHYST_BLOCK_CHIME, BLOCK_GLASS_BREAK, ENTITY_ENDERMAN_TELEPORT, ENTITY_ENDER_DRAGON_GROWL, ENTITY_SPIDER_AMBIENT, ENTITY_WARDEN_SONIC_BOOM }
