// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class PlayerItemConsumeEvent extends PlayerEvent {
    private final ItemStack item;
    public PlayerItemConsumeEvent(Player player, ItemStack item) { super(player); this.item = item; }
    public ItemStack getItem() { return item.clone(); }
}
