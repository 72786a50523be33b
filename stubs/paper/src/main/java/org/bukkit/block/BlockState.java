// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

/** The type a block had when the state was taken; update writes it back. */
public class BlockState {
    private final Block block;
    private final Material type;

    BlockState(Block block) { this.block = block; this.type = block.getType(); }

    public Block getBlock() { return block; }
    public Material getType() { return type; }
    public Location getLocation() { return block.getLocation(); }
    public boolean update(boolean force, boolean physics) { block.setType(type, physics); return true; }
}
