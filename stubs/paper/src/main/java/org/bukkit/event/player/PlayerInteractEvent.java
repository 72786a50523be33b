// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public final class PlayerInteractEvent extends PlayerEvent {
    private final Action action;
    private final ItemStack item;
    /** A click into the air has no block to use, so it arrives already cancelled. */
    public PlayerInteractEvent(Player player, Action action, ItemStack item) {
        super(player); this.action = action; this.item = item;
        setCancelled(action == Action.LEFT_CLICK_AIR || action == Action.RIGHT_CLICK_AIR);
    }
    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
}
