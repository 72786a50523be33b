// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import standin.StandinServer;

/** A plugin: its name, data folder plugins/NAME/, config.yml and commands come from the host. */
public abstract class JavaPlugin {
    private String name;
    private File dataFolder;
    private Path source;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the host before the plugin is enabled. */
    public final void init(String name, File dataFolder, Path source) {
        this.name = name; this.dataFolder = dataFolder; this.source = source; logger = Logger.getLogger(name);
    }

    public void onEnable() {}
    public void onDisable() {}

    public final String getName() { return name; }
    public final File getDataFolder() { return dataFolder; }
    public final Logger getLogger() { return logger; }
    public final boolean isEnabled() { return enabled; }
    /** Runs onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    /** Null when plugin.yml declares no such command for this plugin. */
    public PluginCommand getCommand(String command) {
        PluginCommand found = Bukkit.getServer().command(command);
        return found != null && found.getPlugin() == this ? found : null;
    }

    /** A file packed with the plugin, or null. */
    public InputStream getResource(String file) {
        try { byte[] bytes = StandinServer.read(source, file); return bytes == null ? null : new ByteArrayInputStream(bytes); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private Path configFile() { return dataFolder.toPath().resolve("config.yml"); }

    /** The data folder's config.yml, with the packed config.yml as defaults. */
    public FileConfiguration getConfig() {
        if (config == null) { config = new FileConfiguration(); config.setDefaults(getResource("config.yml")); config.load(configFile()); }
        return config;
    }
    public void saveConfig() { getConfig().save(configFile()); }
    /** Writes the packed config.yml when the data folder has none. */
    public void saveDefaultConfig() {
        try (InputStream in = getResource("config.yml")) {
            if (in == null || Files.exists(configFile())) return;
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, configFile());
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
