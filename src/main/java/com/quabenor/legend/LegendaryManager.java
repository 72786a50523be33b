/*
 * Builds legendary items tagged with persistent data, recognises them again, and runs their
 * abilities for players in the current game. A right click passes through the tag lookup, the
 * config switches, game membership and a per-player cooldown before activate applies the effect
 * and the cooldown starts. The Enderbow is split across three handlers: the click only shows a
 * hint, shoot records the arrow and starts the cooldown, and arrowHit teleports the shooter. The
 * sabre heal in vampiricHit is separate and needs no activation. Cooldowns and tracked arrows live
 * only in memory.
 */
package com.quabenor.legend;

import com.quabenor.WuhcPlugin;
import com.quabenor.game.UhcGame;
import com.quabenor.util.Text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class LegendaryManager implements Listener {
    private final WuhcPlugin plugin;
    /**
     * The tag under this key holds Legendary.name(), which legendary() reads back.
     */
    private final NamespacedKey key;
    /**
     * Key is "<player uuid>:<CONSTANT_NAME>", value is the expiry time in epoch milliseconds;
     * expired entries are not removed but read as zero seconds left.
     */
    private final Map<String, Long> cooldowns = new HashMap<>();
    /**
     * Arrow UUID to shooter UUID; an entry leaves when the arrow lands or 80 ticks after the shot,
     * whichever comes first.
     */
    private final Map<UUID, UUID> enderArrows = new HashMap<>();

    public LegendaryManager(WuhcPlugin plugin) { this.plugin = plugin; this.key = new NamespacedKey(plugin, "legendary"); }

    /**
     * RecipeManager uses this stack as the crafting result for each legendary recipe, so the tag
     * set here is what makes crafted items usable.
     */
    public ItemStack item(Legendary legendary) {
        ItemStack stack = new ItemStack(legendary.material());
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(Text.color("&6✦ &e" + legendary.display()));
        meta.setLore(List.of(Text.color("&7" + legendary.lore()), Text.color("&8Wuhc Legendary")));
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, legendary.name());
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Returns null for a missing item, an item without meta, an untagged item or a tag naming no
     * constant; valueOf is exact because the tag always holds name().
     */
    public Legendary legendary(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        String raw = item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
        if (raw == null) return null;
        try { return Legendary.valueOf(raw); } catch (IllegalArgumentException ex) { return null; }
    }

    /**
     * Needs both the master switch (default true) and the item's name in enabled-items; the name
     * match ignores case, and an item absent from the list stays off even with the master switch
     * on.
     */
    public boolean enabled(Legendary legend) {
        return plugin.getConfig().getBoolean("legendary.enabled", true)
                && plugin.getConfig().getStringList("legendary.enabled-items").stream().anyMatch(s -> s.equalsIgnoreCase(legend.name()));
    }

    // Air clicks arrive already cancelled, so cancelled events are not skipped here.
    @EventHandler(priority = EventPriority.HIGH)
    public void interact(PlayerInteractEvent event) {
        // Covers right clicks on air and on blocks.
        if (!event.getAction().isRightClick()) return;
        Legendary legend = legendary(event.getItem());
        if (legend == null || !enabled(legend)) return;
        Player player = event.getPlayer();
        UhcGame game = plugin.getGameManager().game();
        // Only players in the current game who are not eliminated may use an ability.
        if (game == null || !game.contains(player.getUniqueId()) || game.eliminated(player.getUniqueId())) {
            Text.send(player, "&cLegendary items can only be used in an active Wuhc game."); return;
        }
        long remain = remaining(player, legend);
        if (remain > 0) { Text.send(player, "&c" + legend.display() + " is on cooldown for &e" + remain + "s&c."); return; }
        activate(player, legend);
        // The Enderbow fires with its arrow, so shoot cancels and starts its cooldown instead.
        if (legend == Legendary.ENDERBOW) return;
        // Cancelling stops the base item's normal right-click use, such as charging the trident or
        // loading the crossbow, so only the ability fires.
        event.setCancelled(true);
        setCooldown(player, legend);
    }

    /**
     * Every ability that hurts or moves others uses targets(), so only players the game manager
     * lets p damage are affected; damage is attributed to p.
     */
    private void activate(Player p, Legendary l) {
        switch (l) {
            case DRAGONFLAME_CATALYST -> {
                // 100 fire ticks is five seconds, and 4.0 damage is two hearts.
                for (Player target : targets(p, 7)) { target.setFireTicks(100); target.damage(4.0, p); }
                p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.4f);
                p.getWorld().spawnParticle(Particle.DRAGON_BREATH, p.getLocation().add(0,1,0), 100, 3, 1, 3, .03);
            }
            case VAMPIRE_SABRE -> {
                // Regeneration II (amplifier 1) for 100 ticks, five seconds.
                p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1));
                Text.send(p, "&4Blood Siphon active: your next melee hits heal you.");
            }
            case SCEPTRE_OF_ARACHNE -> {
                for (Player target : targets(p, 8)) {
                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 80, 2));
                    // Only an air block at the target's feet becomes a cobweb, so no existing
                    // block is overwritten; after 100 ticks it is cleared only if it is still a
                    // cobweb, so a block placed there meanwhile is kept.
                    Block block = target.getLocation().getBlock();
                    if (block.getType().isAir()) {
                        block.setType(Material.COBWEB);
                        Bukkit.getScheduler().runTaskLater(plugin, () -> { if (block.getType() == Material.COBWEB) block.setType(Material.AIR); }, 100L);
                    }
                }
                p.getWorld().playSound(p.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, 1, .7f);
            }
            case SONIC_CROSSBOW -> {
                for (Player target : targets(p, 11)) {
                    // Unit direction from caster to target, scaled to 1.45 horizontal speed, with
                    // Y replaced by 0.55 to lift the target off the ground.
                    Vector knock = target.getLocation().toVector().subtract(p.getLocation().toVector()).normalize().multiply(1.45).setY(.55);
                    target.setVelocity(knock); target.damage(2.0, p);
                }
                p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, 1, .8f);
            }
            case POSEIDON_TRIDENT -> {
                // strikeLightningEffect is visual only, so the 6.0 damage is applied separately.
                for (Player target : targets(p, 10)) { target.getWorld().strikeLightningEffect(target.getLocation()); target.damage(6.0, p); }
                p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 1));
            }
            case ENDERBOW -> { p.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 20, 0)); Text.send(p, "&dFire an arrow within 4 seconds to teleport to its landing point."); }
            case SAKURA_TESSEN -> {
                for (Player target : targets(p, 9)) {
                    Vector knock = target.getLocation().toVector().subtract(p.getLocation().toVector()).normalize().multiply(1.8).setY(.35);
                    target.setVelocity(knock);
                }
                p.getWorld().spawnParticle(Particle.CHERRY_LEAVES, p.getLocation().add(0,1,0), 80, 4, 1, 4, .02);
            }
        }
    }
    /**
     * getNearbyEntities takes half-sizes, so this searches a box reaching range blocks in each
     * direction, not a sphere.
     */
    private List<Player> targets(Player source, double range) {
        List<Player> found = new ArrayList<>();
        for (Entity entity : source.getNearbyEntities(range, range, range)) if (entity instanceof Player target && !target.equals(source) && plugin.getGameManager().canDamage(source, target)) found.add(target);
        return found;
    }

    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
    public void vampiricHit(EntityDamageByEntityEvent event) {
        // Only player-on-player hits count; at MONITOR with ignoreCancelled it runs after other
        // handlers and skips hits they cancelled.
        if (!(event.getDamager() instanceof Player p) || !(event.getEntity() instanceof Player)) return;
        // Applies whenever an enabled sabre is in the main hand; activation state and cooldown are
        // not consulted.
        if (legendary(p.getInventory().getItemInMainHand()) != Legendary.VAMPIRE_SABRE || !enabled(Legendary.VAMPIRE_SABRE)) return;
        // Heals 12% of the final damage, capped at max health; an 8.0 hit heals 0.96.
        double max = Objects.requireNonNull(p.getAttribute(Attribute.MAX_HEALTH)).getValue();
        p.setHealth(Math.min(max, p.getHealth() + (event.getFinalDamage() * 0.12)));
    }

    @EventHandler(priority=EventPriority.HIGH, ignoreCancelled=true)
    public void shoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player p) || legendary(event.getBow()) != Legendary.ENDERBOW || !enabled(Legendary.ENDERBOW)) return;
        UhcGame game = plugin.getGameManager().game();
        // Outside an active game the shot is cancelled without a message.
        if (game == null || !game.contains(p.getUniqueId()) || game.eliminated(p.getUniqueId())) { event.setCancelled(true); return; }
        long remain = remaining(p, Legendary.ENDERBOW); if (remain > 0) { event.setCancelled(true); Text.send(p, "&cEnderbow is on cooldown for &e" + remain + "s&c."); return; }
        // The cooldown starts only when the projectile is an Arrow; the 80-tick removal means an
        // arrow landing after four seconds no longer teleports.
        if (event.getProjectile() instanceof Arrow arrow) { enderArrows.put(arrow.getUniqueId(), p.getUniqueId()); setCooldown(p, Legendary.ENDERBOW); Bukkit.getScheduler().runTaskLater(plugin, () -> enderArrows.remove(arrow.getUniqueId()), 80L); }
    }
    @EventHandler public void arrowHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof Arrow arrow)) return;
        // Removing the entry ensures each arrow teleports at most once.
        UUID id = enderArrows.remove(arrow.getUniqueId()); if (id == null) return;
        Player p = Bukkit.getPlayer(id);
        // Only block hits teleport; hitting an entity uses up the entry without moving the
        // shooter. The destination is the centre of the hit block's top face.
        if (p != null && p.isOnline() && event.getHitBlock() != null) { p.teleport(event.getHitBlock().getLocation().add(.5,1,.5)); p.getWorld().playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1); }
    }
    /**
     * Rounds up to whole seconds: 1500 ms left gives (1500+999)/1000 = 2, 1 ms gives 1, and an
     * expired or missing entry gives 0.
     */
    private long remaining(Player p, Legendary l){ long rem=cooldowns.getOrDefault(p.getUniqueId()+":"+l.name(),0L)-System.currentTimeMillis(); return Math.max(0,(rem+999)/1000); }
    /**
     * Default is 25 seconds; the 1000L keeps the multiplication in long arithmetic.
     */
    private void setCooldown(Player p, Legendary l){ int sec=plugin.getConfig().getInt("legendary.cooldowns."+l.name(),25); cooldowns.put(p.getUniqueId()+":"+l.name(),System.currentTimeMillis()+sec*1000L); }
}
