// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

/** A command a plugin declares in its plugin.yml. */
public final class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, JavaPlugin plugin) { super(name, usage); this.plugin = plugin; }
    public JavaPlugin getPlugin() { return plugin; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
