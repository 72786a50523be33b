// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
