// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.plugin.java.JavaPlugin;

/** Tasks run on the server's ticks only; a disabled plugin's tasks are dropped. */
public final class BukkitScheduler {
    static final class Task {
        final JavaPlugin plugin; final Runnable run; final long period, order; long next; boolean cancelled;
        Task(JavaPlugin plugin, Runnable run, long next, long period, long order) { this.plugin = plugin; this.run = run; this.next = next; this.period = period; this.order = order; }
    }
    private final List<Task> tasks = new ArrayList<>();
    private long now, count;

    public void runTask(JavaPlugin plugin, Runnable run) { schedule(plugin, run, 1, 0); }
    public void runTaskLater(JavaPlugin plugin, Runnable run, long delay) { schedule(plugin, run, delay, 0); }
    /** A delay under one tick means the next tick; a period of 0 runs once. */
    Task schedule(JavaPlugin plugin, Runnable run, long delay, long period) {
        Task task = new Task(plugin, run, now + Math.max(1, delay), period, count++);
        if (plugin.isEnabled()) tasks.add(task);
        return task;
    }
    public void cancelTasks(JavaPlugin plugin) { tasks.removeIf(t -> t.plugin == plugin); }

    /** Runs every task due at this tick, in the order they became due. */
    public void tick(long tick) {
        now = tick;
        List<Task> due = tasks.stream().filter(t -> t.next <= tick).sorted(Comparator.comparingLong((Task t) -> t.next).thenComparingLong(t -> t.order)).toList();
        for (Task task : due) {
            if (task.cancelled || !task.plugin.isEnabled() || !tasks.contains(task)) { tasks.remove(task); continue; }
            try { task.run.run(); }
            catch (RuntimeException e) { task.plugin.getLogger().log(Level.WARNING, "Task of " + task.plugin.getName() + " threw", e); }
            if (task.period > 0 && !task.cancelled) task.next = tick + task.period; else tasks.remove(task);
        }
    }
}
