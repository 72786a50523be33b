// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Enables and disables plugins and passes events to their handlers by priority. */
public final class PluginManager {
    private record Handler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled, JavaPlugin plugin) {}
    private final List<Handler> handlers = new ArrayList<>();

    /** Every public method annotated with EventHandler that takes one event. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            handlers.add(new Handler(listener, method, annotation.priority(), annotation.ignoreCancelled(), plugin));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Handlers for the event's class or a superclass, LOWEST first; a thrown exception is logged. */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event) || (handler.ignoreCancelled() && event.isCancelled()) || !handler.plugin().isEnabled()) continue;
            try { handler.method().invoke(handler.listener(), event); }
            catch (InvocationTargetException | IllegalAccessException e) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause() == null ? e : e.getCause());
            }
        }
    }

    /** onEnable; a plugin whose onEnable throws is disabled again. */
    public void enablePlugin(JavaPlugin plugin) {
        try { plugin.setEnabled(true); }
        catch (RuntimeException | LinkageError e) { plugin.getLogger().log(Level.SEVERE, "Error while enabling " + plugin.getName(), e); disablePlugin(plugin); }
    }

    /** onDisable, then the plugin's tasks, listeners and services are dropped. */
    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        try { plugin.setEnabled(false); }
        catch (RuntimeException e) { plugin.getLogger().log(Level.SEVERE, "Error while disabling " + plugin.getName(), e); }
        Bukkit.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
    }
}
