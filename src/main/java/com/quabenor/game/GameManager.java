/*
 * Runs at most one match at a time, from a join queue through world preparation, timed phases and
 * cleanup. Players join a queue; start() picks or creates a world, builds a UhcGame from the
 * queue, scenarios and kit choices, assigns teams, then starts a per-tick chunk pre-generator and
 * a once-a-second clock. tick() counts down the current phase and, at zero, moves PREPARING to
 * COUNTDOWN, GRACE, PVP, DEATHMATCH and finally end(). eliminate() and checkWinner() can end the
 * match early through a delayed end(). The game field is shared by every method: null means no
 * match, and end() clears it first so late timer callbacks stop.
 */
package com.quabenor.game;

import com.wsmpcore.api.WsmpcoreApi;
import com.quabenor.WuhcPlugin;
import com.quabenor.util.Text;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public final class GameManager {
    /**
     * The queue keeps join order and rejects duplicates; start() hands it to the new UhcGame and
     * then clears it.
     */
    private final WuhcPlugin plugin; private final LinkedHashSet<UUID> queue = new LinkedHashSet<>();
    /**
     * Kit choices are keyed by player id; scenarios are seeded from config in the constructor and
     * flipped by toggleScenario.
     */
    private final Map<UUID, UhcKit> selectedKits = new HashMap<>(); private final EnumSet<Scenario> selectedScenarios = EnumSet.noneOf(Scenario.class);
    /**
     * clock is the 20-tick phase timer and preGenerator the 1-tick chunk loader; endScheduled
     * stops checkWinner from queuing a second delayed end.
     */
    private UhcGame game; private BukkitRunnable clock, preGenerator; private boolean endScheduled;

    public GameManager(WuhcPlugin plugin) {
        this.plugin = plugin;
        // Any configured entry for which Scenario.parse throws IllegalArgumentException is skipped
        // instead of failing construction.
        for (String configured : plugin.getConfig().getStringList("scenarios.enabled-by-default")) {
            try {
                selectedScenarios.add(Scenario.parse(configured));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public UhcGame game() { return game; }
    public boolean active() { return game != null; }
    public Set<UUID> queue() { return Collections.unmodifiableSet(queue); }
    public Set<Scenario> selectedScenarios() { return Collections.unmodifiableSet(selectedScenarios); }
    /**
     * add returns false when the scenario is already present, so the same call then removes it.
     */
    public void toggleScenario(Scenario scenario) { if (!selectedScenarios.add(scenario)) selectedScenarios.remove(scenario); }
    /**
     * Players with no stored choice get the configured default, re-read from config on each call.
     */
    public UhcKit selectedKit(UUID id) { return selectedKits.getOrDefault(id, configuredDefaultKit()); }
    public boolean selectKit(UUID id, UhcKit kit) {
        // A kit is stored only when kits are enabled and its enum name is listed in
        // kits.enabled-kits; otherwise nothing changes and false is returned.
        if (plugin.getConfig().getBoolean("kits.enabled", true) && plugin.getConfig().getStringList("kits.enabled-kits").contains(kit.name())) {
            selectedKits.put(id, kit); return true;
        }
        return false;
    }
    public boolean join(Player player) {
        // Joining is refused once a game exists in any phase other than WAITING; start() sets
        // PREPARING straight away.
        if (game != null && game.phase() != GamePhase.WAITING) { Text.send(player, "&cA Wuhc game has already started."); return false; }
        // The check uses >=, so with the default of 60 the 61st join is refused.
        if (queue.size() >= plugin.getConfig().getInt("game.max-players", 60)) { Text.send(player, "&cThe queue is full."); return false; }
        queue.add(player.getUniqueId()); Text.message(plugin, player, "joined"); return true;
    }
    public void leave(Player player) {
        // Tried in order: a queued player is dequeued; a non-eliminated player of the running game
        // is eliminated with quit=true, which skips Second Chance; anyone else gets an error.
        if (queue.remove(player.getUniqueId())) Text.message(plugin, player, "left");
        else if (game != null && game.contains(player.getUniqueId()) && !game.eliminated(player.getUniqueId())) {
            eliminate(player, null, true); Text.send(player, "&eYou left the active Wuhc game.");
        } else Text.send(player, "&cYou are not queued for a Wuhc game.");
    }

    public boolean start(GameMode mode, CommandSender actor) {
        if (game != null) { Text.message(plugin, actor, "game-active"); return false; }
        // The minimum is clamped to at least 1, so a config value of 0 still needs one queued
        // player.
        int minimum = Math.max(1, plugin.getConfig().getInt("game.min-players", 2));
        // The solo test needs exactly one queued player, wuhc.admin on the caller and the config
        // flag; with min-players 2 and one queued admin, the start goes ahead.
        boolean adminSoloTest = actor.hasPermission("wuhc.admin") && plugin.getConfig().getBoolean("game.allow-admin-solo-test", true) && queue.size() == 1;
        if (queue.size() < minimum && !adminSoloTest) { Text.send(actor, "&cAt least &e" + minimum + " &cqueued players are required. Current: &e" + queue.size()); return false; }
        if (adminSoloTest) Text.send(actor, "&eStarting a one-player administrator test game.");
        // createMatchWorld already told the actor why it failed, so a null here just aborts with
        // no game created.
        MatchWorld matchWorld = createMatchWorld(actor); if (matchWorld == null) return false;
        // The queue is cleared only after UhcGame has received it, so the next queue starts empty.
        game = new UhcGame(mode, matchWorld.world(), matchWorld.temporary(), queue, selectedScenarios, selectedKits); queue.clear();
        // Teams are assigned before anyone is moved; PREPARING lasts at least 60 seconds even if
        // the config says less, matching the broadcast.
        assignTeams(game); game.phase(GamePhase.PREPARING); game.phaseSeconds(Math.max(60, plugin.getConfig().getInt("world.preparation-seconds", 60)));
        preGenerateWorld(game); broadcast("&6Wuhc " + mode.display() + " &eis generating a fresh world. No players will be teleported for at least &660 seconds&e.");
        // The clock first fires after 20 ticks and then every 20 ticks, about once a second.
        clock = new BukkitRunnable() { @Override public void run() { tick(); } }; clock.runTaskTimer(plugin, 20L, 20L); return true;
    }

    private void preGenerateWorld(UhcGame g) {
        // The square holds (2r+1)² chunks; the default radius 8 gives 17 × 17 = 289.
        int radius = Math.max(1, plugin.getConfig().getInt("world.pre-generate-radius-chunks", 8));
        // Block coordinates become chunk coordinates by floor division, so a center of -1 maps to
        // chunk -1 rather than 0.
        int cx = (int) Math.floor(plugin.getConfig().getDouble("game.center-x", 0) / 16), cz = (int) Math.floor(plugin.getConfig().getDouble("game.center-z", 0) / 16);
        ArrayDeque<long[]> pending = new ArrayDeque<>();
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) pending.add(new long[]{cx + x, cz + z});
        // Chunks are ordered by Manhattan distance from the center chunk so the middle loads
        // first; the stable sort keeps row order among ties.
        List<long[]> ordered = new ArrayList<>(pending); ordered.sort(Comparator.comparingLong(pos -> Math.abs(pos[0] - cx) + Math.abs(pos[1] - cz))); pending.clear(); pending.addAll(ordered);
        int perTick = Math.max(1, plugin.getConfig().getInt("world.pre-generate-chunks-per-tick", 1));
        int maxInFlight = Math.max(1, plugin.getConfig().getInt("world.pre-generate-max-in-flight", 2));
        double minTps = Math.max(1.0, plugin.getConfig().getDouble("world.pre-generate-min-tps", 18.0));
        double maxMs = Math.max(1.0, plugin.getConfig().getDouble("world.pre-generate-max-average-tick-ms", 45.0));
        preGenerator = new BukkitRunnable() {
            // inFlight counts async requests not yet finished and completed counts finished ones,
            // failures included; both change only on the main thread.
            private int inFlight, completed;
            @Override public void run() {
                // Stops itself once this game is no longer the current one; end() also cancels it
                // directly.
                if (game != g) { cancel(); return; }
                // Preparation counts as done only when nothing is queued and nothing is
                // outstanding, so worldPrepared is never set while the last chunks still load.
                if (pending.isEmpty() && inFlight == 0) {
                    g.worldPrepared(true);
                    plugin.getLogger().info("Prepared " + completed + " chunks for " + g.world().getName() + " without a generation burst.");
                    cancel();
                    return;
                }
                double[] tps = Bukkit.getTPS();
                // Skips the tick under load: the first TPS average below minTps, or the average
                // tick time above maxMs, delays new requests.
                if ((tps.length > 0 && tps[0] < minTps) || Bukkit.getAverageTickTime() > maxMs) return;
                // Launches are capped by both limits; with perTick 1, maxInFlight 2 and 2
                // outstanding, none start this tick.
                int launches = Math.min(perTick, maxInFlight - inFlight);
                for (int i = 0; i < launches && !pending.isEmpty(); i++) {
                    long[] pos = pending.removeFirst(); inFlight++;
                    // The completion is passed back to the main thread with runTask, so the
                    // counters are never updated from a chunk-loading thread.
                    g.world().getChunkAtAsync((int) pos[0], (int) pos[1], true).whenComplete((chunk, error) -> Bukkit.getScheduler().runTask(plugin, () -> {
                        inFlight--; completed++;
                        // A failed chunk still counts as completed, so preparation can still
                        // finish.
                        if (error != null) plugin.getLogger().warning("Chunk pre-generation failed at " + pos[0] + "," + pos[1] + ": " + error.getMessage());
                    }));
                }
            }
        };
        preGenerator.runTaskTimer(plugin, 1L, 1L);
    }

    private void beginCountdownAfterPreparation() {
        if (game == null) return;
        setupWorld(game);
        // Structures are generated after the border and cornucopia are set up, and before players
        // are placed.
        if (plugin.getConfig().getBoolean("structures.enabled", true)) plugin.getStructureManager().generate(game);
        setupPlayers(game); game.phase(GamePhase.COUNTDOWN);
        // The countdown lasts at least 3 seconds.
        game.phaseSeconds(Math.max(3, plugin.getConfig().getInt("game.countdown-seconds", 10)));
        broadcast("&aWorld generation complete. Players are in Cornucopia cages — release in &e" + game.phaseSeconds() + " seconds&a.");
    }

    private void setupWorld(UhcGame g) {
        // Weather is cleared and the time set to 1000 only when the config allows it.
        World world = g.world(); if (plugin.getConfig().getBoolean("game.clear-weather-on-start", true)) { world.setStorm(false); world.setThundering(false); world.setTime(1000); }
        WorldBorder border = world.getWorldBorder(); border.setCenter(plugin.getConfig().getDouble("game.center-x",0), plugin.getConfig().getDouble("game.center-z",0));
        // The starting border is at least 32 blocks wide.
        border.setSize(Math.max(32, plugin.getConfig().getDouble("game.initial-border-size",1500)));
        // The cornucopia is sized from the full participant count, online or not.
        if (plugin.getConfig().getBoolean("cornucopia.enabled",true)) plugin.getStructureManager().createCornucopia(g, g.participants().size());
    }

    private void setupPlayers(UhcGame g) {
        WsmpcoreApi api = plugin.wsmpcoreApi();
        for (UUID id : g.participants()) {
            // Offline participants are skipped entirely: no snapshot and no PvP record, so end()
            // has nothing to restore for them.
            Player player = Bukkit.getPlayer(id); if (player == null) continue;
            // The snapshot is taken before the wipe below so end() can restore the player's state.
            g.snapshots().put(id, PlayerSnapshot.capture(player));
            // The player's PvP flag is recorded before being forced on, and only when the API is
            // available.
            if (api != null) { g.originalPvp().put(id, api.isPvpEnabled(id)); api.setPvpEnabled(id, true); }
            player.closeInventory(); player.getInventory().clear(); player.getInventory().setArmorContents(new ItemStack[4]); player.setGameMode(org.bukkit.GameMode.SURVIVAL);
            // Health is set to the MAX_HEALTH attribute value; requireNonNull throws if the player
            // has no such attribute.
            player.setHealth(Objects.requireNonNull(player.getAttribute(Attribute.MAX_HEALTH)).getValue()); player.setFoodLevel(20); player.setSaturation(10); player.setLevel(0); player.setExp(0);
            player.getActivePotionEffects().forEach(effect -> player.removePotionEffect(effect.getType()));
            // The cage index is the player's position in participants() order; if cageSpawn
            // returns null, the player goes to the lobby spot.
            Location cage = plugin.getStructureManager().cageSpawn(g, g.participants().stream().toList().indexOf(id)); player.teleport(cage == null ? lobbyLocation(g.world()) : cage);
        }
    }

    private Location lobbyLocation(World world) {
        // The spot is centered on the block (+0.5) one above the highest block; a center-x of 10.7
        // gives column 10 but x 11.2, since only the height lookup truncates.
        return new Location(world, plugin.getConfig().getDouble("game.center-x",0)+.5, world.getHighestBlockYAt((int)plugin.getConfig().getDouble("game.center-x",0), (int)plugin.getConfig().getDouble("game.center-z",0))+1, plugin.getConfig().getDouble("game.center-z",0)+.5);
    }
    /**
     * Spectators are placed 8 blocks above the lobby spot.
     */
    public Location spectatorLocation(UhcGame game) { return lobbyLocation(game.world()).add(0, 8, 0); }

    private void tick() {
        // The clock cancels itself when there is no game.
        if (game == null) { if (clock != null) clock.cancel(); return; }
        // The count drops before any check: a stored 11 becomes 10 and falls in the
        // last-ten-seconds window.
        int left = game.phaseSeconds() - 1; game.phaseSeconds(left);
        if (left > 0) {
            // Announces each of the last 10 seconds and each whole minute, so in a 600-second
            // phase 540 is announced but 599 is not; scoreboards update only on non-zero ticks.
            if (left <= 10 || left % 60 == 0) broadcast("&e" + game.phase().name() + " &7ends in &6" + left + "s&7.");
            updateScoreboards(); return;
        }
        if (game.phase() == GamePhase.PREPARING) {
            // Until the world is ready, PREPARING is extended by 5 seconds at a time, with a
            // broadcast each time.
            if (!game.worldPrepared()) { game.phaseSeconds(5); broadcast("&eStill pre-generating the match world; waiting before teleporting players."); }
            else beginCountdownAfterPreparation();
            return;
        }
        // Each phase handler sets the next phase and its length, so the next zero triggers the
        // following case.
        switch (game.phase()) {
            case COUNTDOWN -> beginMatch();
            // The border shrinks to the deathmatch size over the whole PvP phase; changeSize takes
            // ticks, 20 a second. The value is at least 1 so the resize is never zero-length.
            case GRACE -> { game.phase(GamePhase.PVP); game.phaseSeconds(plugin.getConfig().getInt("game.pvp-seconds",1800)); game.world().getWorldBorder().changeSize(Math.max(32, plugin.getConfig().getDouble("game.deathmatch-border-size",90)), Math.max(1,game.phaseSeconds())*20L); broadcast("&cPvP is now enabled! The border is shrinking."); }
            case PVP -> beginDeathmatch();
            // Running out the deathmatch timer ends the match with no winner.
            case DEATHMATCH -> end(null);
            default -> {}
        }
    }

    private void beginMatch() {
        if (game == null) return;
        // Cages open before anyone is scattered or given items.
        plugin.getStructureManager().releaseCages(game);
        // ONE_BLOCK always uses islands; otherwise, with the cornucopia on and
        // scatter-after-release off, players stay where the cages were and only get items, and in
        // every other case they are scattered.
        if (game.mode() == GameMode.ONE_BLOCK) scatterOneBlock(game);
        else if (plugin.getConfig().getBoolean("cornucopia.enabled",true) && !plugin.getConfig().getBoolean("cornucopia.scatter-after-release",false)) for (UUID id : game.participants()) { Player p = Bukkit.getPlayer(id); if (p != null) giveStarterItems(game, p); }
        else scatter(game);
        // Grace lasts at least 1 second.
        game.phase(GamePhase.GRACE); game.phaseSeconds(Math.max(1, plugin.getConfig().getInt("game.grace-seconds",600)));
        broadcast("&aThe match has begun! PvP enables in &e" + game.phaseSeconds() + " seconds&a.");
    }

    private void beginDeathmatch() {
        if (game == null) return;
        // The deathmatch lasts at least 30 seconds; its y level comes from config without a clamp.
        game.phase(GamePhase.DEATHMATCH); game.phaseSeconds(Math.max(30, plugin.getConfig().getInt("game.deathmatch-seconds",600)));
        World world = game.world(); int y = plugin.getConfig().getInt("game.deathmatch-y",120), cx = (int) plugin.getConfig().getDouble("game.center-x",0), cz = (int) plugin.getConfig().getDouble("game.center-z",0);
        plugin.getStructureManager().makeDeathmatchPlatform(game, cx, y, cz);
        List<UUID> alive = new ArrayList<>(game.alive());
        // Players are spread evenly on a 25-block circle at y+1; with 4 alive they land at
        // (cx+25,cz), (cx,cz+25), (cx-25,cz) and (cx,cz-25). Offline entries keep their slot on
        // the circle.
        for (int i = 0; i < alive.size(); i++) { Player p = Bukkit.getPlayer(alive.get(i)); if (p != null) { double angle = Math.PI * 2 * i / Math.max(1, alive.size()); p.teleport(new Location(world, cx + Math.cos(angle) * 25, y + 1, cz + Math.sin(angle) * 25)); } }
        // Unlike the gradual PvP shrink, the border snaps to the deathmatch size at once.
        world.getWorldBorder().setSize(Math.max(32, plugin.getConfig().getDouble("game.deathmatch-border-size",90)));
        broadcast("&cDEATHMATCH! &eAll remaining players were moved to the final arena.");
    }

    private void scatter(UhcGame g) {
        // Offline participants are neither moved nor given items.
        for (UUID id : g.participants()) { Player p = Bukkit.getPlayer(id); if (p == null) continue; p.teleport(randomSafe(g.world())); giveStarterItems(g, p); }
    }

    private void scatterOneBlock(UhcGame g) {
        // Islands sit at y of at least 100.
        int centerX = (int) plugin.getConfig().getDouble("game.center-x",0), centerZ = (int) plugin.getConfig().getDouble("game.center-z",0), y = Math.max(100, plugin.getConfig().getInt("game.deathmatch-y",120));
        // The grid is ceil(√n) wide: 5 participants give width 3, with indexes 0–2 in the first
        // row, 3–4 in the second, and 32 blocks between islands.
        int index = 0, width = (int) Math.ceil(Math.sqrt(g.participants().size()));
        // The index grows only for online players, so offline ones leave no gap. The block above
        // the island is recorded, and the player is placed one block higher, centered.
        for (UUID id : g.participants()) { Player p = Bukkit.getPlayer(id); if (p == null) continue; int x = centerX + (index % width) * 32, z = centerZ + (index / width) * 32; index++; plugin.getStructureManager().makeOneBlockIsland(g,x,y,z); Location one = new Location(g.world(),x,y+1,z); g.oneBlocks().put(id,one); p.teleport(one.clone().add(.5,1,.5)); giveStarterItems(g,p); }
    }

    /**
     * The kit is given only while kits are enabled; the 12 cooked beef are always added.
     */
    private void giveStarterItems(UhcGame g, Player p) { if (plugin.getConfig().getBoolean("kits.enabled",true)) g.kitOf(p.getUniqueId(), configuredDefaultKit()).give(p); p.getInventory().addItem(new ItemStack(Material.COOKED_BEEF,12)); }

    private Location randomSafe(World world) {
        // max is forced to at least min + 1, so nextDouble(min, max) always has a non-empty range.
        int min = Math.max(0, plugin.getConfig().getInt("game.scatter-min-radius",80)), max = Math.max(min + 1, plugin.getConfig().getInt("game.scatter-max-radius",650));
        int cx = (int)plugin.getConfig().getDouble("game.center-x",0), cz=(int)plugin.getConfig().getDouble("game.center-z",0);
        // The attempt limit is re-read on each loop; a value of 0 or less goes straight to the
        // lobby spot.
        for (int tries=0; tries < plugin.getConfig().getInt("game.scatter-attempts",45); tries++) {
            double angle = ThreadLocalRandom.current().nextDouble(Math.PI*2), r = ThreadLocalRandom.current().nextDouble(min,max);
            int x = cx + (int)(Math.cos(angle)*r), z = cz + (int)(Math.sin(angle)*r); Block ground = world.getHighestBlockAt(x,z);
            // A spot is accepted only on a solid top block whose material name has no LEAVES, with
            // two air blocks above; the result is centered on top of that block.
            if (ground.getType().isSolid() && !ground.getType().name().contains("LEAVES") && ground.getRelative(0,1,0).getType().isAir() && ground.getRelative(0,2,0).getType().isAir()) return ground.getLocation().add(.5,1,.5);
        }
        return lobbyLocation(world);
    }

    private void assignTeams(UhcGame g) {
        // The shuffle randomizes who ends up together.
        List<UUID> players = new ArrayList<>(g.participants()); Collections.shuffle(players);
        ChatColor[] colors = {ChatColor.RED, ChatColor.BLUE, ChatColor.GREEN, ChatColor.YELLOW, ChatColor.AQUA, ChatColor.LIGHT_PURPLE, ChatColor.GOLD, ChatColor.DARK_GREEN, ChatColor.DARK_AQUA, ChatColor.DARK_PURPLE};
        // Team size is 1 in SOLO and ONE_BLOCK, so each player forms a team; the other modes use
        // at least 2.
        int size = switch (g.mode()) { case TEAMS -> Math.max(2, plugin.getConfig().getInt("game.team-size",4)); case CIVILIZATIONS -> Math.max(2, plugin.getConfig().getInt("game.civilization-team-size",9)); case SOLO, ONE_BLOCK -> 1; };
        WuhcTeam team = null; int teamNo = 0;
        // A new team starts every size players, so 10 players at size 4 form teams of 4, 4 and 2;
        // colors cycle after ten, so team 11 is red again.
        for (int i=0;i<players.size();i++) { if (i%size==0) { teamNo++; String name = g.mode()==GameMode.CIVILIZATIONS ? "Civilization " + teamNo : "Team " + teamNo; team = new WuhcTeam(name, colors[(teamNo-1)%colors.length]); } g.setTeam(players.get(i), team); }
    }

    public boolean canDamage(Player attacker, Player victim) {
        // If either player is not in the match, this method does not restrict damage.
        if (game == null || !game.contains(attacker.getUniqueId()) || !game.contains(victim.getUniqueId())) return true;
        if (game.phase() == GamePhase.COUNTDOWN || game.phase() == GamePhase.GRACE) return false;
        // Teams are compared by reference; without Friendly Fire, teammates cannot hurt each
        // other.
        if (!game.scenario(Scenario.FRIENDLY_FIRE) && game.teamOf(attacker.getUniqueId()) == game.teamOf(victim.getUniqueId())) return false;
        // A victim whose No Clean time is still in the future cannot be damaged.
        long protectedUntil = game.noCleanUntil().getOrDefault(victim.getUniqueId(), 0L); return protectedUntil <= System.currentTimeMillis();
    }

    public void eliminate(Player dead, Player killer, boolean quit) {
        // Calls for non-participants or already eliminated players are ignored, so a repeated
        // death does nothing.
        if (game == null || !game.contains(dead.getUniqueId()) || game.eliminated(dead.getUniqueId())) return;
        // Second Chance applies once per player, only during grace and not on quits; the player is
        // not eliminated, and 5 ticks later, if still online, is healed and moved to a random
        // spot.
        if (game.scenario(Scenario.SECOND_CHANCE) && game.phase() == GamePhase.GRACE && !game.usedSecondChance(dead.getUniqueId()) && !quit) {
            game.useSecondChance(dead.getUniqueId()); Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (dead.isOnline()) { dead.setGameMode(org.bukkit.GameMode.SURVIVAL); dead.setHealth(Objects.requireNonNull(dead.getAttribute(Attribute.MAX_HEALTH)).getValue()); dead.teleport(randomSafe(game.world())); Text.send(dead,"&aSecond Chance used — you are back in the game."); }
            }, 5L); return;
        }
        // The elimination is recorded before the winner check, which reads the alive set.
        game.eliminate(dead.getUniqueId());
        if (killer != null) {
            // The killer is protected for the configured seconds; 30 gives now + 30000 ms.
            if (game.scenario(Scenario.NO_CLEAN)) game.noCleanUntil().put(killer.getUniqueId(), System.currentTimeMillis() + plugin.getConfig().getInt("scenarios.no-clean-seconds",30) * 1000L);
            // The bonus items drop at the dead player's location.
            if (game.scenario(Scenario.BLEEDING_SWEATS)) { dead.getWorld().dropItemNaturally(dead.getLocation(), new ItemStack(Material.DIAMOND)); dead.getWorld().dropItemNaturally(dead.getLocation(), new ItemStack(Material.GOLD_INGOT,5)); dead.getWorld().dropItemNaturally(dead.getLocation(), new ItemStack(Material.ARROW,16)); }
        }
        checkWinner();
    }

    private void checkWinner() {
        if (game == null || endScheduled) return;
        // Distinct teams are counted among the ids game.alive() returns; if none are left, the
        // winner is null.
        Set<WuhcTeam> aliveTeams = new HashSet<>(); for (UUID id : game.alive()) aliveTeams.add(game.teamOf(id));
        if (aliveTeams.size() <= 1) {
            // The winner's name is taken now, so a later change cannot alter who is announced.
            var winner = aliveTeams.stream().findFirst().orElse(null);
            String winnerName = winner == null ? null : winner.name();
            endScheduled = true;  // the match ends a few ticks later, not inside the elimination call
            // The game is checked again because end() may have run during the 5-tick delay.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                endScheduled = false;
                if (game != null) end(winnerName);
            }, 5L);
        }
    }

    public void end(String winner) {
        // game is cleared before anything else, so the clock, the pre-generator and pending
        // callbacks see no match, and a second end() returns at once.
        if (game == null) return; endScheduled = false; UhcGame finishing = game; game = null; if (clock != null) { clock.cancel(); clock=null; }
        if (preGenerator != null) { preGenerator.cancel(); preGenerator = null; }
        // Structures are removed before the border is reset.
        plugin.getStructureManager().cleanup(finishing);
        if (winner != null) broadcast(plugin.getConfig().getString("messages.winner","&6%winner% &ewon the game!").replace("%winner%",winner));
        else broadcast("&eThe Wuhc game ended.");
        // The border goes back to the center and size the game recorded.
        finishing.world().getWorldBorder().setCenter(finishing.originalBorderCenter()); finishing.world().getWorldBorder().setSize(finishing.originalBorderSize());
        WsmpcoreApi api = plugin.wsmpcoreApi();
        // Inventories are restored only when enabled and a snapshot exists; PvP flags only where
        // one was recorded; offline participants are skipped.
        for (UUID id : finishing.participants()) { Player p = Bukkit.getPlayer(id); if (p == null) continue; if (plugin.getConfig().getBoolean("game.restore-inventories",true) && finishing.snapshots().containsKey(id)) finishing.snapshots().get(id).restore(p); if (api != null && finishing.originalPvp().containsKey(id)) api.setPvpEnabled(id,finishing.originalPvp().get(id)); }
        // Only worlds created for this match are deleted, and only when the config allows it.
        if (finishing.temporaryWorld() && plugin.getConfig().getBoolean("world.delete-after-game", true)) deleteTemporaryWorld(finishing.world());
    }

    /**
     * temporary marks a world created for this match, which end() may delete.
     */
    private record MatchWorld(World world, boolean temporary) {}

    private MatchWorld createMatchWorld(CommandSender actor) {
        // With per-game generation off, an already loaded world is reused and never deleted.
        if (!plugin.getConfig().getBoolean("world.generate-new-per-game", true)) {
            String name = plugin.getConfig().getString("world.fallback-world", "world");
            World existing = Bukkit.getWorld(name);
            if (existing == null) { Text.send(actor,"&cThe fallback world '&e" + name + "&c' is not loaded."); return null; }
            return new MatchWorld(existing,false);
        }
        // Characters other than letters, digits, _ and - become underscores, so "my match" becomes
        // "my_match".
        String prefix = plugin.getConfig().getString("world.world-prefix", "wuhc_match").replaceAll("[^A-Za-z0-9_-]", "_");
        // The world name is the prefix plus the first 8 characters of a random UUID.
        WorldCreator creator = new WorldCreator(prefix + "_" + UUID.randomUUID().toString().substring(0,8));
        creator.environment(World.Environment.NORMAL).type(WorldType.NORMAL).generateStructures(true);
        // A seed is set only when random-seed is on.
        if (plugin.getConfig().getBoolean("world.random-seed", true)) creator.seed(ThreadLocalRandom.current().nextLong());
        World created = Bukkit.createWorld(creator);
        if (created == null) { Text.send(actor,"&cCould not generate a new Wuhc match world. Check server console."); return null; }
        return new MatchWorld(created,true);
    }

    private void deleteTemporaryWorld(World world) {
        // The folder is read before the world is unloaded.
        File folder = world.getWorldFolder();
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The world is unloaded without saving; if that fails, nothing is deleted.
            if (!Bukkit.unloadWorld(world,false)) { plugin.getLogger().warning("Could not unload temporary Wuhc world " + world.getName()); return; }
            // Paths are deleted in reverse order so files go before their folders; a file that
            // cannot be deleted is logged and the walk goes on.
            try (Stream<Path> files = Files.walk(folder.toPath())) { files.sorted(Comparator.reverseOrder()).forEach(path -> { try { Files.deleteIfExists(path); } catch (Exception ex) { plugin.getLogger().warning("Could not delete " + path); } }); }
            catch (Exception ex) { plugin.getLogger().warning("Could not delete temporary match world " + folder + ": " + ex.getMessage()); }
        }, 20L);
    }

    public Inventory backpack(Player p){
        // Returns null when there is no match, the player is not in it, or Backpacks is off.
        if(game==null||!game.contains(p.getUniqueId())||!game.scenario(Scenario.BACKPACKS)) return null;
        WuhcTeam t=game.teamOf(p.getUniqueId());
        // Each team shares one 27-slot inventory, created the first time it is asked for and
        // titled with the team's color and name.
        return game.backpacks().computeIfAbsent(t.id(),k->Bukkit.createInventory(null,27,Text.color(t.color()+t.name()+" &8Backpack")));}
    /**
     * Any failure, such as an unknown kit name, falls back to MINER.
     */
    public UhcKit configuredDefaultKit(){try{return UhcKit.valueOf(plugin.getConfig().getString("kits.default","MINER").toUpperCase(Locale.ROOT));}catch(Exception e){return UhcKit.MINER;}}

    /**
     * Goes to every online player, not only participants, with the Wuhc prefix.
     */
    public void broadcast(String message){ for(Player p:Bukkit.getOnlinePlayers()) Text.send(p,"&8[&6Wuhc&8] &r"+message); }
    private void updateScoreboards(){
        if(game==null) return; String status="&6"+game.mode().display()+" &7| &e"+game.phase()+" &7| &f"+game.phaseSeconds()+"s &7| &a"+game.alive().size()+" alive";
        // The status goes to online participants' action bars and is rebuilt from the live game on
        // each tick.
        for(UUID id:game.participants()){ Player p=Bukkit.getPlayer(id); if(p!=null) p.sendActionBar(Component.text(Text.color(status))); }
    }
}
