// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
    public enum DamageCause { ENTITY_ATTACK, PROJECTILE, FALL, FIRE, LAVA, CUSTOM }

    private final Entity entity;
    private final DamageCause cause;
    private final double damage;
    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) { this.entity = entity; this.cause = cause; this.damage = damage; }
    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    /** The stand-in has no armour or effects reducing damage. */
    public double getFinalDamage() { return damage; }
}
