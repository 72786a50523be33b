// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public final class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;
    public EntityDamageByEntityEvent(Entity damager, Entity entity, DamageCause cause, double damage) { super(entity, cause, damage); this.damager = damager; }
    public Entity getDamager() { return damager; }
}
