// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public final class EntityShootBowEvent extends Event {
    private final Entity entity, projectile;
    private final ItemStack bow;
    public EntityShootBowEvent(Entity entity, ItemStack bow, Entity projectile) { this.entity = entity; this.bow = bow; this.projectile = projectile; }
    public Entity getEntity() { return entity; }
    public ItemStack getBow() { return bow; }
    public Entity getProjectile() { return projectile; }
}
