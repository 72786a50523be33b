// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitScheduler.Task task;

    /** First run after delay ticks, then every period ticks until cancelled. */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) { task = Bukkit.getScheduler().schedule(plugin, this, delay, Math.max(1, period)); }
    public void cancel() { if (task != null) task.cancelled = true; }
    public boolean isCancelled() { return task != null && task.cancelled; }
}
