/*
 * Bootstraps the plugin: it fills in missing config defaults and requires the Wsmpcore service,
 * disabling itself if that service is absent. It then builds the game, structure, legendary,
 * recipe and admin GUI managers, each handed this plugin, and wires the /wuhc command and the
 * event listeners. Finally it publishes its own WuhcApi service. Other classes reach the managers
 * through the getters below. Shutdown ends a running game and withdraws every service this plugin
 * registered.
 */
package com.quabenor;

import com.wsmpcore.api.WsmpcoreApi;
import com.quabenor.api.WuhcApi;
import com.quabenor.api.WuhcApiImpl;
import com.quabenor.command.WuhcCommand;
import com.quabenor.game.GameListener;
import com.quabenor.game.GameManager;
import com.quabenor.gui.AdminGui;
import com.quabenor.legend.LegendaryManager;
import com.quabenor.recipe.RecipeManager;
import com.quabenor.structure.StructureManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class WuhcPlugin extends JavaPlugin {
    private WsmpcoreApi wsmpcoreApi;
    private GameManager gameManager;
    private StructureManager structureManager;
    private LegendaryManager legendaryManager;
    private RecipeManager recipeManager;
    private AdminGui gui;
    private WuhcApi api;

    @Override
    public void onEnable() {
        // saveDefaultConfig only writes the bundled file when none exists; copyDefaults followed
        // by saveConfig then adds any keys missing from an existing file.
        saveDefaultConfig();
        getConfig().options().copyDefaults(true);
        saveConfig();

        wsmpcoreApi = Bukkit.getServicesManager().load(WsmpcoreApi.class);
        // load returns null when no provider is registered; returning here leaves every manager
        // field null, which onDisable must tolerate.
        if (wsmpcoreApi == null) {
            getLogger().severe("Wsmpcore API was not found. Wuhc requires Wsmpcore; disabling.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        structureManager = new StructureManager(this);
        gameManager = new GameManager(this);
        legendaryManager = new LegendaryManager(this);
        recipeManager = new RecipeManager(this);
        gui = new AdminGui(this);
        recipeManager.register();

        WuhcCommand command = new WuhcCommand(this);
        PluginCommand registered = getCommand("wuhc");
        // getCommand returns null when the command is not declared in plugin.yml, so enabling
        // fails at once instead of at a later null dereference.
        if (registered == null) throw new IllegalStateException("wuhc missing from plugin.yml");
        registered.setExecutor(command);
        registered.setTabCompleter(command);

        Bukkit.getPluginManager().registerEvents(new GameListener(this), this);
        Bukkit.getPluginManager().registerEvents(structureManager, this);
        Bukkit.getPluginManager().registerEvents(legendaryManager, this);
        Bukkit.getPluginManager().registerEvents(recipeManager, this);
        Bukkit.getPluginManager().registerEvents(gui, this);

        api = new WuhcApiImpl(this);
        Bukkit.getServicesManager().register(WuhcApi.class, api, this, ServicePriority.Normal);
        getLogger().info("Wuhc 1.3.4 enabled with Wsmpcore API support.");
    }

    @Override
    public void onDisable() {
        // gameManager is still null when enabling stopped at the missing-API check, because
        // disabling the plugin runs this method.
        if (gameManager != null && gameManager.active()) gameManager.end(null);
        Bukkit.getServicesManager().unregisterAll(this);
    }

    public WsmpcoreApi wsmpcoreApi() { return wsmpcoreApi; }
    public GameManager getGameManager() { return gameManager; }
    public StructureManager getStructureManager() { return structureManager; }
    public LegendaryManager getLegendaryManager() { return legendaryManager; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public AdminGui getGui() { return gui; }
    public WuhcApi api() { return api; }
}
