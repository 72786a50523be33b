/*
 * Applies UHC rules to players in the current game through Bukkit events: it limits combat,
 * handles death rewards, protects kill loot, turns quitting, rejoining and respawning into
 * elimination and spectating, and runs the block-break scenarios. Nearly every handler first goes
 * through game(Player), which returns the manager's game only for one of its participants.
 * SafeLoot state lives in two maps keyed by item entity id; they are filled one tick after a death
 * and checked on pickup. Timber and Vein Miner break extra blocks as the player, marking each
 * location in processingVeins so those nested break events skip the scenarios.
 */
package com.quabenor.game;

import com.quabenor.WuhcPlugin;
import com.quabenor.util.Text;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.projectiles.ProjectileSource;

public final class GameListener implements Listener {
    private final WuhcPlugin plugin;
    /**
     * Item entity id to the killer's team id for protected kill loot.
     */
    private final Map<UUID, UUID> safeLootOwners = new HashMap<>();
    /**
     * Item entity id to the protection's end time in epoch milliseconds; pickup removes both
     * entries once it finds them expired.
     */
    private final Map<UUID, Long> safeLootExpiry = new HashMap<>();
    public GameListener(WuhcPlugin plugin) { this.plugin = plugin; }

    /**
     * Eliminated players still count, because the check is on participants, not on alive players.
     */
    private UhcGame game(Player p) { UhcGame game = plugin.getGameManager().game(); return game != null && game.contains(p.getUniqueId()) ? game : null; }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void damage(EntityDamageByEntityEvent event) {
        // A projectile's player shooter counts as the attacker, so arrows follow the same rule as
        // melee hits.
        Player attacker = attacker(event.getDamager());
        if (attacker == null || !(event.getEntity() instanceof Player victim)) return;
        UhcGame game = game(attacker); if (game == null || !game.contains(victim.getUniqueId())) return;
        // The attacker is told on each cancelled hit, not only the first.
        if (!plugin.getGameManager().canDamage(attacker, victim)) { event.setCancelled(true); Text.send(attacker, "&cYou cannot damage that player during this phase."); }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void generalDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        UhcGame game = game(p);
        // Only the FALL cause is cancelled; other damage passes through.
        if (game != null && game.scenario(Scenario.NO_FALL) && event.getCause() == EntityDamageEvent.DamageCause.FALL) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void regain(EntityRegainHealthEvent event) {
        // Only SATIATED regain, which is healing from a full food bar, is cancelled when the
        // setting is on (default true); other healing still applies.
        if (event.getEntity() instanceof Player p && game(p) != null && plugin.getConfig().getBoolean("uhc.no-natural-regeneration", true) && event.getRegainReason() == EntityRegainHealthEvent.RegainReason.SATIATED) event.setCancelled(true);
    }

    @EventHandler
    public void death(PlayerDeathEvent event) {
        Player dead = event.getEntity();
        UhcGame game = game(dead); if (game == null) return;
        Player killer = dead.getKiller();
        // The head goes into the event's drops, so it lands with the rest of the loot and can fall
        // under SafeLoot.
        if (plugin.getConfig().getBoolean("uhc.player-head-drop", true)) {
            ItemStack head = new ItemStack(Material.PLAYER_HEAD); SkullMeta meta = (SkullMeta) head.getItemMeta(); meta.setOwningPlayer(dead); meta.setDisplayName(Text.color("&e" + dead.getName() + "'s Head")); head.setItemMeta(meta); event.getDrops().add(head);
        }
        if (killer != null) {
            // A negative configured reward is clamped to 0 and gives nothing; for example, -3
            // becomes 0.
            int gold = Math.max(0, plugin.getConfig().getInt("uhc.kill-reward-gold", 1));
            if (gold > 0) killer.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, gold));
        }
        // Delayed one tick so the dropped items exist as entities when they are scanned; the
        // location is read when the task runs.
        if (game.scenario(Scenario.SAFELOOT) && killer != null) Bukkit.getScheduler().runTaskLater(plugin, () -> protectLoot(game, dead.getLocation(), killer), 1L);
        plugin.getGameManager().eliminate(dead, killer, false);
    }

    private void protectLoot(UhcGame game, Location location, Player killer) {
        // The game may have ended or been replaced during that tick. With the default 15 seconds,
        // expires = now + 15000 ms.
        if (plugin.getGameManager().game() != game) return; WuhcTeam team = game.teamOf(killer.getUniqueId()); long expires = System.currentTimeMillis() + plugin.getConfig().getInt("scenarios.safeloot-seconds", 15) * 1000L;
        // Every item entity in the 5-block-radius box is claimed, whatever dropped it.
        for (Entity e : location.getWorld().getNearbyEntities(location, 5, 5, 5)) if (e instanceof Item item) { safeLootOwners.put(item.getUniqueId(), team.id()); safeLootExpiry.put(item.getUniqueId(), expires); }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void pickup(EntityPickupItemEvent event) {
        // Items with no owner entry are not protected.
        if (!(event.getEntity() instanceof Player p)) return; UUID team = safeLootOwners.get(event.getItem().getUniqueId()); if (team == null) return;
        // A missing expiry defaults to 0 and counts as expired; expired entries are removed here,
        // and the pickup is then allowed.
        long expire = safeLootExpiry.getOrDefault(event.getItem().getUniqueId(), 0L); if (expire < System.currentTimeMillis()) { safeLootOwners.remove(event.getItem().getUniqueId()); safeLootExpiry.remove(event.getItem().getUniqueId()); return; }
        // A player outside the game gets a null game here, so they are not blocked.
        UhcGame game = game(p); if (game != null && !game.teamOf(p.getUniqueId()).id().equals(team)) { event.setCancelled(true); Text.send(p, "&cThis kill loot is temporarily protected."); }
    }

    /**
     * Leaving mid-game eliminates the player with no killer.
     */
    @EventHandler public void quit(PlayerQuitEvent event) { if (game(event.getPlayer()) != null) plugin.getGameManager().eliminate(event.getPlayer(), null, true); }
    @EventHandler public void join(PlayerJoinEvent event) {
        UhcGame game = plugin.getGameManager().game();
        // The switch to spectator mode waits for the next tick instead of running inside the join
        // event.
        if (game != null && game.contains(event.getPlayer().getUniqueId()) && game.eliminated(event.getPlayer().getUniqueId())) Bukkit.getScheduler().runTask(plugin, () -> event.getPlayer().setGameMode(org.bukkit.GameMode.SPECTATOR));
    }

    @EventHandler
    public void respawn(PlayerRespawnEvent event) {
        UhcGame active = game(event.getPlayer());
        if (active == null) return;
        // Living participants respawn normally; only eliminated ones are sent to the spectator
        // location.
        if (!active.eliminated(event.getPlayer().getUniqueId())) return;
        event.setRespawnLocation(plugin.getGameManager().spectatorLocation(active));
        // Checked again on the next tick, because the game may have ended or the player's state
        // may have changed in between.
        Bukkit.getScheduler().runTask(plugin, () -> { if (plugin.getGameManager().game() == active && active.eliminated(event.getPlayer().getUniqueId())) event.getPlayer().setGameMode(org.bukkit.GameMode.SPECTATOR); });
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void breakBlock(BlockBreakEvent event) {
        // Eliminated players fall through to vanilla breaking.
        Player p = event.getPlayer(); UhcGame game = game(p); if (game == null || game.eliminated(p.getUniqueId())) return;
        Block block = event.getBlock();
        // The player's own one-block is never actually broken: the event is cancelled and the
        // block is changed in place.
        if (game.mode() == GameMode.ONE_BLOCK && block.getLocation().equals(game.oneBlocks().get(p.getUniqueId()))) { event.setCancelled(true); oneBlock(p, block); return; }
        // A location marked by connectedBreak is consumed here, so a nested break cannot start
        // another Timber or Vein Miner pass.
        if (game.processingVeins().remove(block.getLocation())) return;
        if (game.scenario(Scenario.TIMBER) && block.getType().name().endsWith("_LOG")) connectedBreak(game, p, block, true, 64);
        if (game.scenario(Scenario.VEIN_MINER) && block.getType().name().endsWith("_ORE")) connectedBreak(game, p, block, false, 48);
    }

    private void oneBlock(Player player, Block block) {
        // Uses a uniform pick from seven materials, so each one has a 1 in 7 chance per break.
        Material[] cycle = {Material.GRASS_BLOCK, Material.STONE, Material.COAL_ORE, Material.IRON_ORE, Material.OAK_LOG, Material.DIAMOND_ORE, Material.GOLD_ORE};
        Material next = cycle[new Random().nextInt(cycle.length)]; Material old = block.getType(); block.setType(next);
        // Rewards come from the block being replaced. Grass and stone give nothing, the three ores
        // give their ingot or coal, and any other material, including one outside the cycle, gives
        // an oak log.
        if (old != Material.GRASS_BLOCK && old != Material.STONE) player.getInventory().addItem(new ItemStack(old == Material.DIAMOND_ORE ? Material.DIAMOND : old == Material.GOLD_ORE ? Material.GOLD_INGOT : old == Material.IRON_ORE ? Material.IRON_INGOT : old == Material.COAL_ORE ? Material.COAL : Material.OAK_LOG));
        player.getWorld().playSound(block.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.5f, 1.4f);
    }

    /**
     * A breadth-first search over all 26 neighbouring blocks, diagonals included. In log mode any
     * _LOG type matches; in ore mode only the exact starting material matches.
     */
    private void connectedBreak(UhcGame game, Player player, Block start, boolean logs, int max) {
        Queue<Block> queue = new ArrayDeque<>(); Set<Location> seen = new HashSet<>(); queue.add(start); seen.add(start.getLocation()); List<Block> breakable = new ArrayList<>();
        Material origin = start.getType();
        // The start block counts toward max, so with max 64 at most 63 extra blocks break.
        while (!queue.isEmpty() && breakable.size() < max) {
            Block block = queue.poll(); breakable.add(block);
            for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
                if (x == 0 && y == 0 && z == 0) continue;
                Block near = block.getRelative(x, y, z); if (seen.contains(near.getLocation())) continue;
                boolean match = logs ? near.getType().name().endsWith("_LOG") : near.getType() == origin;
                if (match) { seen.add(near.getLocation()); queue.add(near); }
            }
        }
        for (Block block : breakable) {
            // The start block is left to the event that is already breaking it.
            if (block.equals(start)) continue;
            // The location is marked before breakBlock so the nested BlockBreakEvent returns early
            // at the processingVeins check.
            game.processingVeins().add(block.getLocation());
            // Broken as the player, with the tool held in the main hand, so the block's break and
            // drop events fire.
            player.breakBlock(block);
        }
    }

    @EventHandler
    public void drops(BlockDropItemEvent event) {
        Player p = event.getPlayer(); UhcGame game = game(p); if (game == null) return;
        // Clears this location from processingVeins; if the break handler already removed it, this
        // does nothing.
        game.processingVeins().remove(event.getBlockState().getLocation());
        if (game.scenario(Scenario.CUT_CLEAN)) {
            for (Item item : event.getItems()) {
                // Keeps the stack size, so 2 RAW_IRON become 2 IRON_INGOT. It runs before
                // Magnetism, so magnetised drops are already smelted.
                Material old = item.getItemStack().getType(); Material cooked = switch (old) { case RAW_IRON -> Material.IRON_INGOT; case RAW_GOLD -> Material.GOLD_INGOT; case RAW_COPPER -> Material.COPPER_INGOT; default -> null; };
                if (cooked != null) item.setItemStack(new ItemStack(cooked, item.getItemStack().getAmount()));
            }
        }
        // Leftovers that don't fit in the inventory drop at the player, and the original item
        // entity is removed either way.
        if (game.scenario(Scenario.MAGNETISM)) for (Item item : event.getItems()) { Map<Integer, ItemStack> left = p.getInventory().addItem(item.getItemStack()); left.values().forEach(rest -> p.getWorld().dropItemNaturally(p.getLocation(), rest)); item.remove(); }
    }

    /**
     * Any other damager, such as a mob or a non-player projectile source, gives null, and damage()
     * then ignores the hit.
     */
    private Player attacker(Entity entity) {
        if (entity instanceof Player p) return p;
        if (entity instanceof Projectile projectile) {
            ProjectileSource source = projectile.getShooter();
            if (source instanceof Player shooter) return shooter;
        }
        return null;
    }
}
