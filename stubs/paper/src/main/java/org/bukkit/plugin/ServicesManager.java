// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

/** Services that plugins register for others to load. */
public final class ServicesManager {
    private record Provider(Class<?> service, Object provider, JavaPlugin plugin, ServicePriority priority) {}
    private final List<Provider> providers = new ArrayList<>();

    public <T> void register(Class<T> service, T provider, JavaPlugin plugin, ServicePriority priority) { providers.add(new Provider(service, provider, plugin, priority)); }
    /** The provider of the highest priority, the first registered among equals; null when none. */
    public <T> T load(Class<T> service) {
        return providers.stream().filter(p -> p.service() == service).sorted(Comparator.comparing(Provider::priority).reversed())
                .map(p -> service.cast(p.provider())).findFirst().orElse(null);
    }
    public void unregisterAll(JavaPlugin plugin) { providers.removeIf(p -> p.plugin() == plugin); }
}
