// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.inventory.meta;

import java.util.Objects;
import org.bukkit.entity.Player;

/** The meta of a player head, naming its owner. */
public final class SkullMeta extends ItemMeta {
    private Player owner;

    public boolean setOwningPlayer(Player owner) { this.owner = owner; return true; }
    @Override public boolean equals(Object o) { return super.equals(o) && ((SkullMeta) o).owner == owner; }
    @Override public int hashCode() { return Objects.hash(super.hashCode(), owner); }
}
