/*
 * Handles /wuhc: the first argument picks a subcommand case-insensitively, and unknown words fall
 * through to help. Each handler first filters the sender through player() and
 * permission()/admin(), then delegates to the GameManager, AdminGui or LegendaryManager. Tab
 * completion offers the same subcommand and argument names, filtered by prefix in match().
 */
package com.quabenor.command;

import com.quabenor.WuhcPlugin;
import com.quabenor.game.GameMode;
import com.quabenor.game.Scenario;
import com.quabenor.game.UhcGame;
import com.quabenor.game.UhcKit;
import com.quabenor.legend.Legendary;
import com.quabenor.util.Text;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.Inventory;

public final class WuhcCommand implements CommandExecutor, TabCompleter {
    private final WuhcPlugin plugin;

    public WuhcCommand(WuhcPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, only a player holding wuhc.admin gets the GUI; console and other
        // players get the one-line status.
        if (args.length == 0) {
            if (sender instanceof Player p && p.hasPermission("wuhc.admin")) plugin.getGui().openMain(p);
            else status(sender);
            return true;
        }
        // Locale.ROOT keeps case mapping independent of the server locale, which matters for
        // letters such as i in some languages.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            // join needs wuhc.join, while leave has no permission check, so a player can always
            // leave.
            case "join" -> { Player p = player(sender); if (p != null && permission(p, "wuhc.join")) plugin.getGameManager().join(p); }
            case "leave" -> { Player p = player(sender); if (p != null) plugin.getGameManager().leave(p); }
            case "kit" -> kit(sender, args);
            case "start" -> start(sender, args);
            case "stop", "end" -> { if (admin(sender)) plugin.getGameManager().end(null); }
            case "scenario" -> scenario(sender, args);
            case "setworld" -> setWorld(sender, args);
            case "legendary", "legend" -> legendary(sender, args);
            case "recipe", "recipes" -> { Player p = player(sender); if (p != null) plugin.getGui().openRecipeBook(p); }
            case "backpack", "bp" -> backpack(sender);
            // The player check runs before the admin check, so console receives the players-only
            // message, not the no-permission one.
            case "gui" -> { Player p = player(sender); if (p != null && admin(p)) plugin.getGui().openMain(p); }
            default -> help(sender);
        }
        // Returning true on every path stops Bukkit from printing the plugin.yml usage text; each
        // handler sends its own feedback.
        return true;
    }

    private void status(CommandSender sender) {
        UhcGame g = plugin.getGameManager().game();
        if (g == null) {
            Text.send(sender, "&8[&6Wuhc&8] &7No active game. &e/wuhc join &7to enter the next queue.");
            return;
        }
        // The phase is printed through its toString, and the count is the size of the game's alive
        // collection.
        Text.send(sender, "&8[&6Wuhc&8] &e" + g.mode().display() + " &7— &6" + g.phase() + " &7— &a" + g.alive().size() + " alive");
    }

    private void kit(CommandSender sender, String[] args) {
        Player p = player(sender);
        if (p == null) return;
        if (args.length != 2) { Text.send(p, "&eUsage: /wuhc kit <miner|warrior|archer|looter|trapper>"); return; }
        try {
            // The argument is upper-cased to match constant names, so "/wuhc kit archer" looks up
            // ARCHER; a name matching no constant throws IllegalArgumentException and is reported
            // as unknown.
            UhcKit kit = UhcKit.valueOf(args[1].toUpperCase(Locale.ROOT));
            // selectKit returning false is read as the kit being disabled.
            if (plugin.getGameManager().selectKit(p.getUniqueId(), kit)) Text.send(p, "&aSelected &e" + kit.display() + "&a kit for your next game.");
            else Text.send(p, "&cThat kit is disabled.");
        } catch (IllegalArgumentException e) { Text.send(p, "&cUnknown kit."); }
    }

    private void start(CommandSender sender, String[] args) {
        if (!admin(sender)) return;
        // SOLO applies when no mode is given; extra arguments after the mode are ignored, and any
        // exception from parse becomes the list of modes.
        GameMode mode = GameMode.SOLO;
        if (args.length > 1) {
            try { mode = GameMode.parse(args[1]); } catch (Exception e) { Text.send(sender, "&cModes: solo, teams, civilizations, oneblock."); return; }
        }
        plugin.getGameManager().start(mode, sender);
    }

    private void scenario(CommandSender sender, String[] args) {
        if (!admin(sender)) return;
        if (args.length != 2) { Text.send(sender, "&eUsage: /wuhc scenario <name>"); return; }
        try {
            Scenario s = Scenario.parse(args[1]);
            plugin.getGameManager().toggleScenario(s);
            // After toggling, the new state is read back from selectedScenarios rather than
            // assumed, so the message reflects what GameManager actually holds.
            Text.send(sender, "&a" + s.display() + " is now " + (plugin.getGameManager().selectedScenarios().contains(s) ? "&aenabled" : "&cdisabled") + "&a for the next game.");
        } catch (IllegalArgumentException e) { Text.send(sender, "&cUnknown scenario."); }
    }

    private void setWorld(CommandSender sender, String[] args) {
        if (!admin(sender)) return;
        if (args.length != 2) { Text.send(sender, "&eUsage: /wuhc setworld <world>"); return; }
        World w = Bukkit.getWorld(args[1]);
        if (w == null) { Text.send(sender, "&cThat world is not loaded."); return; }
        // The world name is written to config and saved at once, so it persists across restarts;
        // the world must already be loaded.
        plugin.getConfig().set("world.fallback-world", w.getName());
        plugin.saveConfig();
        Text.send(sender, "&aWuhc fallback world set to &e" + w.getName() + "&a. It is used only when world.generate-new-per-game is false.");
    }

    private void legendary(CommandSender sender, String[] args) {
        if (!admin(sender)) return;
        // Only exactly four arguments with "give" (any case) are accepted; everything else gets
        // the usage line.
        if (args.length == 4 && args[1].equalsIgnoreCase("give")) {
            Player target = Bukkit.getPlayerExact(args[2]);
            if (target == null) { Text.send(sender, "&cPlayer not online."); return; }
            try {
                Legendary legend = Legendary.parse(args[3]);
                // addItem returns the stacks that did not fit, and each is dropped at the player's
                // feet, so a full inventory loses nothing.
                target.getInventory().addItem(plugin.getLegendaryManager().item(legend)).values().forEach(rest -> target.getWorld().dropItemNaturally(target.getLocation(), rest));
                Text.send(sender, "&aGave &e" + legend.display() + " &ato &e" + target.getName() + "&a.");
            } catch (IllegalArgumentException e) { Text.send(sender, "&cUnknown legendary."); }
            return;
        }
        Text.send(sender, "&eUsage: /wuhc legendary give <player> <legend>");
    }

    private void backpack(CommandSender sender) {
        Player p = player(sender);
        if (p == null) return;
        // A null inventory from GameManager is treated as backpacks being off for this player's
        // game.
        Inventory inv = plugin.getGameManager().backpack(p);
        if (inv == null) Text.send(p, "&cBackpacks are not enabled for your current game.");
        else p.openInventory(inv);
    }

    private void help(CommandSender sender) {
        Text.send(sender, "&6Wuhc: &e/wuhc join&7, &e/wuhc leave&7, &e/wuhc kit <kit>&7, &e/wuhc recipe&7, &e/wuhc backpack");
        // The admin line is shown only to holders of wuhc.admin, checked directly so that others
        // see no no-permission message.
        if (sender.hasPermission("wuhc.admin")) Text.send(sender, "&6Admin: &e/wuhc&7, &e/wuhc start <mode>&7, &e/wuhc stop&7, &e/wuhc scenario <name>&7, &e/wuhc setworld <world>&7, &e/wuhc legendary give <player> <legend>");
    }

    /**
     * Returns null for any non-player sender after telling them so; every caller must null-check
     * the result.
     */
    private Player player(CommandSender sender) {
        if (sender instanceof Player p) return p;
        Text.send(sender, "&cOnly players can use that command.");
        return null;
    }

    private boolean permission(CommandSender s, String permission) {
        if (s.hasPermission(permission)) return true;
        // The denial text comes from the message keyed "no-permission" through Text.message.
        Text.message(plugin, s, "no-permission");
        return false;
    }

    private boolean admin(CommandSender s) { return permission(s, "wuhc.admin"); }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions include only the primary subcommand names, not aliases such as end, legend
        // or bp, and they are offered regardless of the sender's permissions.
        if (args.length == 1) return match(args[0], List.of("join", "leave", "kit", "start", "stop", "scenario", "setworld", "legendary", "recipe", "backpack", "gui"));
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("kit") && args.length == 2) return match(args[1], Arrays.stream(UhcKit.values()).map(k -> k.name().toLowerCase(Locale.ROOT)).toList());
        if (sub.equals("start") && args.length == 2) return match(args[1], List.of("solo", "teams", "civilizations", "oneblock"));
        if (sub.equals("scenario") && args.length == 2) return match(args[1], Arrays.stream(Scenario.values()).map(s -> s.name().toLowerCase(Locale.ROOT)).toList());
        if (sub.equals("setworld") && args.length == 2) return match(args[1], Bukkit.getWorlds().stream().map(WorldInfo::getName).toList());
        // Only the full "legendary" spelling gets argument completions; the "legend" alias gets
        // none.
        if (sub.equals("legendary")) {
            if (args.length == 2) return match(args[1], List.of("give"));
            if (args.length == 3) return match(args[2], Bukkit.getOnlinePlayers().stream().map(Player::getName).toList());
            if (args.length == 4) return match(args[3], Arrays.stream(Legendary.values()).map(l -> l.name().toLowerCase(Locale.ROOT)).toList());
        }
        // An empty list, rather than null, keeps Bukkit from falling back to suggesting online
        // player names.
        return List.of();
    }

    /**
     * A case-insensitive prefix filter followed by a sort: for the query "S" among the subcommands
     * it yields scenario, setworld, start, stop. An empty query keeps every option.
     */
    private List<String> match(String query, Collection<String> options) {
        String lower = query.toLowerCase(Locale.ROOT);
        return options.stream().filter(s -> s.toLowerCase(Locale.ROOT).startsWith(lower)).sorted().toList();
    }
}
