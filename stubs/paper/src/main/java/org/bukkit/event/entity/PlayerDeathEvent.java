// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** Its drop list can be changed; the stand-in drops what it holds after the event. */
public final class PlayerDeathEvent extends Event {
    private final Player player;
    private final List<ItemStack> drops;
    public PlayerDeathEvent(Player player, List<ItemStack> drops) { this.player = player; this.drops = drops; }
    public Player getEntity() { return player; }
    public List<ItemStack> getDrops() { return drops; }
}
