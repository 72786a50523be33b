// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Fired after a player broke a block, with the item entities it dropped. */
public final class BlockDropItemEvent extends Event {
    private final BlockState state;
    private final Player player;
    private final List<Item> items;
    public BlockDropItemEvent(BlockState state, Player player, List<Item> items) { this.state = state; this.player = player; this.items = items; }
    public BlockState getBlockState() { return state; }
    public Player getPlayer() { return player; }
    public List<Item> getItems() { return items; }
}
