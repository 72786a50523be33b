// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
