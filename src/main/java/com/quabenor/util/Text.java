package com.quabenor.util;

import com.quabenor.WuhcPlugin;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Chat helpers that turn '&' colour codes into section-sign codes.
 */
public final class Text {
    private Text() {}

    /**
     * Translates '&' colour codes in the text.
     */
    public static String color(String text) { return ChatColor.translateAlternateColorCodes('&', text); }
    /**
     * Sends the text to the sender with its colour codes translated.
     */
    public static void send(CommandSender sender, String text) { sender.sendMessage(color(text)); }
    /**
     * Sends {@code messages.<key>} from the config, or an empty line when the key is missing.
     */
    public static void message(WuhcPlugin plugin, CommandSender sender, String key) { send(sender, plugin.getConfig().getString("messages." + key, "")); }
}
