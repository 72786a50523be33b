// Stand-in for the Paper server API, written for Wuhc's build and tests.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in host: loads plugins from their plugin.yml, keeps worlds, players and recipes, runs
 * commands and ticks the scheduler when asked. Not a Minecraft server: nothing is networked.
 */
public final class StandinServer {
    static { System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n"); }

    /** The console: it has every permission and prints what it is sent. */
    public static final class Console implements CommandSender {
        private final List<String> messages = new ArrayList<>();
        @Override public void sendMessage(String message) { messages.add(message); System.out.println(ChatColor.stripColor(message)); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
        public List<String> getMessages() { return messages; }
    }

    private static final class Loader extends java.net.URLClassLoader {
        Loader() { super(new java.net.URL[0], StandinServer.class.getClassLoader()); }
        void add(Path source) throws IOException { addURL(source.toUri().toURL()); }
    }

    /** When set, messages to players are printed as [NAME] text. */
    public boolean echo;
    private final Path folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> known = new HashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Console console = new Console();
    private final Loader loader = new Loader();
    private final long[] tickNanos = new long[100];
    private long tick;

    /** A server keeping its worlds and plugin data under folder, with the world "world". */
    public StandinServer(Path folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
    }

    public PluginManager pluginManager() { return pluginManager; }
    public ServicesManager servicesManager() { return servicesManager; }
    public BukkitScheduler scheduler() { return scheduler; }
    public Console console() { return console; }
    public long currentTick() { return tick; }
    public PluginCommand command(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    public String permissionDefault(String permission) { return permissionDefaults.get(permission); }

    /** A file inside a plugin jar or classes folder, or null. */
    public static byte[] read(Path source, String name) throws IOException {
        if (Files.isDirectory(source)) { Path file = source.resolve(name); return Files.exists(file) ? Files.readAllBytes(file) : null; }
        try (JarFile jar = new JarFile(source.toFile())) { ZipEntry entry = jar.getEntry(name); return entry == null ? null : jar.getInputStream(entry).readAllBytes(); }
    }

    /** Reads the plugin.yml of a jar or classes folder, declares its commands and permissions, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(Path source) throws Exception {
        Map<String, Object> description = new Yaml().load(new String(read(source, "plugin.yml"), StandardCharsets.UTF_8));
        String name = String.valueOf(description.get("name"));
        loader.add(source);
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(name, folder.resolve("plugins").resolve(name).toFile(), source);
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, spec) ->
                commands.put(label.toLowerCase(Locale.ROOT), new PluginCommand(label, spec == null ? "" : String.valueOf(spec.getOrDefault("usage", "")), plugin)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, spec) ->
                permissionDefaults.put(permission, spec == null ? "op" : String.valueOf(spec.getOrDefault("default", "op"))));
        plugins.add(plugin);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Disables every plugin, the last loaded first. */
    public void disable() { for (int i = plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(plugins.get(i)); }

    public World world(String name) { return worlds.get(name); }
    public List<World> worlds() { return new ArrayList<>(worlds.values()); }
    /** The loaded world of that name, or a new one whose folder is made on disk. */
    public World createWorld(WorldCreator creator) {
        return worlds.computeIfAbsent(creator.name(), name -> {
            Path dir = folder.resolve(name);
            try { Files.createDirectories(dir); Files.writeString(dir.resolve("level.dat"), "seed: " + creator.seed() + "\n"); }
            catch (IOException e) { throw new UncheckedIOException(e); }
            return new World(name, dir.toFile());
        });
    }
    /** Refused while a player is in the world. */
    public boolean unloadWorld(World world) {
        if (worlds.get(world.getName()) != world || !world.getPlayers().isEmpty()) return false;
        worlds.remove(world.getName());
        return true;
    }
    private Location spawn() { return new Location(worlds.get("world"), .5, 64, .5); }

    /** The player joins (the same player again on a rejoin) and PlayerJoinEvent fires. */
    public Player join(String name, boolean op) {
        Player player = known.computeIfAbsent(name.toLowerCase(Locale.ROOT), k ->
                new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), spawn(), op));
        player.setOp(op);
        if (!worlds.containsValue(player.getWorld())) player.teleport(spawn());
        player.setOnline(true);
        online.put(player.getUniqueId(), player);
        player.spawn();
        call(new PlayerJoinEvent(player));
        return player;
    }
    /** PlayerQuitEvent fires, then the player leaves its world. */
    public void quit(Player player) {
        call(new PlayerQuitEvent(player));
        player.closeInventory();
        online.remove(player.getUniqueId());
        player.setOnline(false);
        player.remove();
    }
    public Player player(UUID id) { return online.get(id); }
    public List<Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    /** PlayerRespawnEvent fires; the player comes back with full health where the event says. */
    public void respawn(Player player) {
        PlayerRespawnEvent event = call(new PlayerRespawnEvent(player, spawn()));
        player.setHealth(player.getAttribute(Attribute.MAX_HEALTH).getValue());
        player.setFoodLevel(20);
        player.teleport(event.getRespawnLocation());
    }

    /** BlockBreakEvent fires; unless cancelled the block breaks and BlockDropItemEvent fires with its drops. */
    public boolean breakBlock(Player player, Block block) {
        if (call(new BlockBreakEvent(block, player)).isCancelled()) return false;
        BlockState state = block.getState();
        List<ItemStack> drops = block.getDrops();
        block.setType(Material.AIR);
        List<Item> items = new ArrayList<>();
        for (ItemStack drop : drops) items.add(block.getWorld().dropItemNaturally(block.getLocation().add(.5, .5, .5), drop));
        call(new BlockDropItemEvent(state, player, items));
        return true;
    }

    public <T extends Event> T call(T event) { pluginManager.callEvent(event); return event; }

    /** Advances the clock n ticks, running the tasks due on each. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            long start = System.nanoTime();
            scheduler.tick(++tick);
            tickNanos[(int) (tick % tickNanos.length)] = System.nanoTime() - start;
        }
    }
    /** Mean milliseconds of the last hundred ticks. */
    public double averageTickTime() {
        int n = (int) Math.min(tick, tickNanos.length);
        return n == 0 ? 0 : Arrays.stream(tickNanos).sum() / 1e6 / n;
    }
    /** The stand-in runs ticks as fast as asked, so TPS only drops when ticks run long. */
    public double[] tps() { double tps = Math.min(20, 1000 / Math.max(1e-9, averageTickTime())); return new double[]{tps, tps, tps}; }

    public boolean addRecipe(ShapedRecipe recipe) { return recipes.putIfAbsent(recipe.getKey(), recipe) == null; }
    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }

    /**
     * Puts nine materials (row by row, null for an empty cell) in a crafting grid; the first
     * shaped recipe that matches gives the result, then PrepareItemCraftEvent fires.
     */
    public ItemStack craft(Player player, Material... grid) {
        CraftingInventory inventory = new CraftingInventory(player);
        for (int i = 0; i < 9; i++) if (grid[i] != null) inventory.setItem(i, new ItemStack(grid[i]));
        for (ShapedRecipe recipe : recipes.values()) if (matches(recipe, grid)) { inventory.setResult(recipe.getResult()); break; }
        call(new PrepareItemCraftEvent(new InventoryView(player, inventory)));
        return inventory.getResult();
    }
    private static boolean matches(ShapedRecipe recipe, Material[] grid) {
        String[] shape = recipe.getShape();
        for (int i = 0; i < 9; i++) {
            int row = i / 3, col = i % 3;
            char symbol = row < shape.length && col < shape[row].length() ? shape[row].charAt(col) : ' ';
            if (grid[i] != (symbol == ' ' ? null : recipe.getIngredientMap().get(symbol))) return false;
        }
        return true;
    }

    /** Runs a command line as the sender; false when it is unknown or its executor refused it. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        PluginCommand command = command(words[0]);
        if (command == null || !command.getPlugin().isEnabled() || command.getExecutor() == null) { sender.sendMessage("Unknown command. Type \"/help\" for help."); return false; }
        if (command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) return true;
        if (!command.getUsage().isEmpty()) sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        return false;
    }
    /** The completions for a partly typed line; the last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = command(words[0]);
        if (command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** One console line: join NAME [op], quit NAME, tick N, NAME: COMMAND, else a console command. */
    public void consoleLine(String line) {
        String[] words = line.split(" ");
        if (line.isEmpty()) return;
        if (words[0].equals("join") && words.length > 1) { join(words[1], words.length > 2 && words[2].equals("op")); return; }
        if (words[0].equals("tick") && words.length > 1) { tick(Integer.parseInt(words[1])); return; }
        int colon = line.indexOf(": ");
        String name = words[0].equals("quit") && words.length > 1 ? words[1] : colon > 0 && !line.substring(0, colon).contains(" ") ? line.substring(0, colon) : null;
        if (name == null) { dispatch(console, line); return; }
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) System.out.println("No player " + name + " is online.");
        else if (words[0].equals("quit")) quit(player);
        else player.performCommand(line.substring(colon + 2));
    }

    /** Loads each plugin named on the command line, then reads console lines until end of input or stop. */
    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(Path.of("run"));
        server.echo = true;
        for (String plugin : args) server.loadPlugin(Path.of(plugin));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try { server.consoleLine(line.trim()); } catch (RuntimeException e) { e.printStackTrace(); }
        }
        server.disable();
    }
}
