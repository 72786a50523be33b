// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.entity;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** Something in a world. It is listed by its world while spawned. */
public class Entity {
    private final UUID id;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private int fireTicks;
    private boolean spawned;

    protected Entity(UUID id, Location location) { this.id = id; this.location = location.clone(); }

    /** Lists the entity in the world it stands in. */
    public void spawn() { if (!spawned) location.getWorld().getEntities().add(this); spawned = true; }
    public void remove() { location.getWorld().getEntities().remove(this); spawned = false; }

    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean teleport(Location to) {
        boolean listed = spawned;
        if (listed) remove();
        location = to.clone();
        if (listed) spawn();
        return true;
    }
    public Collection<Entity> getNearbyEntities(double dx, double dy, double dz) {
        return getWorld().getNearbyEntities(location, dx, dy, dz).stream().filter(e -> e != this).toList();
    }
    public Vector getVelocity() { return velocity; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
}
