package com.quabenor.game;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * A player's state from before a match wiped it. Item stacks are cloned one by one, so later
 * changes to the live inventory don't reach the saved copy.
 */
public record PlayerSnapshot(ItemStack[] contents, ItemStack[] armor, Location location, org.bukkit.GameMode gameMode, double health, int foodLevel, float saturation, int level, float exp, List<PotionEffect> effects) {
    public static PlayerSnapshot capture(Player player) {
        return new PlayerSnapshot(copy(player.getInventory().getContents()), copy(player.getInventory().getArmorContents()), player.getLocation(), player.getGameMode(),
                player.getHealth(), player.getFoodLevel(), player.getSaturation(), player.getLevel(), player.getExp(), List.copyOf(player.getActivePotionEffects()));
    }

    /**
     * Effects gained during the match are removed first, so only the saved ones remain.
     */
    public void restore(Player player) {
        player.getActivePotionEffects().forEach(effect -> player.removePotionEffect(effect.getType()));
        player.getInventory().setContents(contents); player.getInventory().setArmorContents(armor); player.setGameMode(gameMode);
        player.setHealth(health); player.setFoodLevel(foodLevel); player.setSaturation(saturation); player.setLevel(level); player.setExp(exp);
        player.addPotionEffects(effects); player.teleport(location);
    }

    private static ItemStack[] copy(ItemStack[] items) { return Arrays.stream(items).map(item -> item == null ? null : item.clone()).toArray(ItemStack[]::new); }
}
