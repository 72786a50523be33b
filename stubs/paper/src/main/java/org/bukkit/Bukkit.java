// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.StandinServer;

/** Static access to the running server. */
public final class Bukkit {
    private static StandinServer server;
    private Bukkit() {}

    public static void setServer(StandinServer running) { server = running; }
    public static StandinServer getServer() { return server; }

    public static ServicesManager getServicesManager() { return server.servicesManager(); }
    public static PluginManager getPluginManager() { return server.pluginManager(); }
    public static BukkitScheduler getScheduler() { return server.scheduler(); }
    public static World getWorld(String name) { return server.world(name); }
    public static List<World> getWorlds() { return server.worlds(); }
    public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }
    /**
     * The save flag is ignored here, while Bukkit saves the world first when it is true.
     */
    public static boolean unloadWorld(World world, boolean save) { return server.unloadWorld(world); }
    public static Player getPlayer(UUID id) { return server.player(id); }
    public static Player getPlayerExact(String name) { return server.getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title, null); }
    public static boolean addRecipe(ShapedRecipe recipe) { return server.addRecipe(recipe); }
    public static boolean removeRecipe(NamespacedKey key) { return server.removeRecipe(key); }
    public static double[] getTPS() { return server.tps(); }
    public static double getAverageTickTime() { return server.averageTickTime(); }
}
