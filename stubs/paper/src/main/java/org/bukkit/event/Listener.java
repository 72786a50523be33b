// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event;

public interface Listener {}
