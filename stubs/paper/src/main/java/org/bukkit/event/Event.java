// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event;

/** Base of every event; the stand-in keeps the cancelled flag here for all of them. */
public abstract class Event {
    private boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
