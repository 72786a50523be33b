// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/** A player; the messages it was sent are kept in order. */
public final class Player extends Entity implements CommandSender, ProjectileSource, InventoryHolder {
    private final String name;
    private boolean op, online;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private InventoryView open;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private double health = 20;
    private int food = 20, level;
    private float saturation = 5, exp;
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private Player killer;

    public Player(String name, UUID id, Location location, boolean op) { super(id, location); this.name = name; this.op = op; }

    @Override public String getName() { return name; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    /** A permission set on the player, else the plugin.yml default, else op. */
    @Override public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) return set;
        String def = Bukkit.getServer().permissionDefault(permission);
        return def == null ? op : switch (def) { case "true" -> true; case "false" -> false; case "not op" -> !op; default -> op; };
    }
    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    @Override public void sendMessage(String message) { messages.add(message); echo(message); }
    public List<String> getMessages() { return messages; }
    /** Printed like a message when the server echoes, marked as the action bar. */
    public void sendActionBar(Component message) { echo("(action bar) " + ((TextComponent) message).content()); }
    /** Prints what the player is shown, without colour codes, when the server echoes. */
    private void echo(String text) { if (Bukkit.getServer().echo) System.out.println("[" + name + "] " + ChatColor.stripColor(text)); }

    /** Breaks the block as this player, firing its break and drop events; true if it broke. */
    public boolean breakBlock(Block block) { return Bukkit.getServer().breakBlock(this, block); }

    public boolean performCommand(String line) { return Bukkit.getServer().dispatch(this, line); }
    /** A line starting with a slash runs as a command; other text is chat, sent to every player. */
    public void chat(String message) {
        if (message.startsWith("/")) { performCommand(message.substring(1)); return; }
        AsyncPlayerChatEvent event = Bukkit.getServer().call(new AsyncPlayerChatEvent(this, message));
        if (!event.isCancelled()) Bukkit.getOnlinePlayers().forEach(p -> p.sendMessage("<" + name + "> " + event.getMessage()));
    }

    @Override public PlayerInventory getInventory() { return inventory; }
    /** Fires InventoryOpenEvent, then shows the inventory unless the event was cancelled. */
    public InventoryView openInventory(Inventory top) {
        InventoryView view = new InventoryView(this, top);
        if (Bukkit.getServer().call(new InventoryOpenEvent(view)).isCancelled()) return null;
        return open = view;
    }
    public void closeInventory() { open = null; }
    /** With nothing open, the player's own inventory is the view. */
    public InventoryView getOpenInventory() { return open != null ? open : new InventoryView(this, inventory); }

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public AttributeInstance getAttribute(Attribute attribute) { return maxHealth; }
    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    public int getFoodLevel() { return food; }
    public void setFoodLevel(int food) { this.food = food; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float saturation) { this.saturation = saturation; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); return true; }
    public boolean addPotionEffects(Collection<PotionEffect> all) { all.forEach(this::addPotionEffect); return true; }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public Player getKiller() { return killer; }

    /**
     * Fires the damage event (by the source when there is one); unless it is cancelled, health
     * drops, and at 0 the player dies: PlayerDeathEvent, then its drops fall and the inventory
     * empties.
     */
    public void damage(double amount, Entity source) {
        if (health <= 0) return;
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount)
                : new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount);
        if (Bukkit.getServer().call(event).isCancelled()) return;
        health = Math.max(0, health - event.getFinalDamage());
        if (health > 0) return;
        Object attacker = source instanceof Projectile projectile ? projectile.getShooter() : source;
        if (attacker instanceof Player p) killer = p;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack stack : inventory.getContents()) if (stack != null) drops.add(stack);
        for (ItemStack stack : inventory.getArmorContents()) if (stack != null) drops.add(stack);
        PlayerDeathEvent death = Bukkit.getServer().call(new PlayerDeathEvent(this, drops));
        inventory.clear();
        death.getDrops().forEach(stack -> getWorld().dropItemNaturally(getLocation(), stack));
    }
}
