// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.command;

public interface CommandExecutor { boolean onCommand(CommandSender sender, Command command, String label, String[] args); }
