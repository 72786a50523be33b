// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private ProjectileSource shooter;

    public Projectile(Location location, ProjectileSource shooter) { super(UUID.randomUUID(), location); this.shooter = shooter; spawn(); }
    public ProjectileSource getShooter() { return shooter; }
}
