// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public final class Arrow extends Projectile {
    public Arrow(Location location, ProjectileSource shooter) { super(location, shooter); }
}
