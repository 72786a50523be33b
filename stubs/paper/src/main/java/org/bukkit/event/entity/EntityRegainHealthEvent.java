// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public final class EntityRegainHealthEvent extends Event {
    public enum RegainReason { REGEN, SATIATED, EATING, MAGIC, MAGIC_REGEN, CUSTOM }

    private final Entity entity;
    /**
     * Fixed here, unlike Bukkit's event, whose setAmount changes the healing.
     */
    private final double amount;
    private final RegainReason reason;
    public EntityRegainHealthEvent(Entity entity, double amount, RegainReason reason) { this.entity = entity; this.amount = amount; this.reason = reason; }
    public Entity getEntity() { return entity; }
    public double getAmount() { return amount; }
    public RegainReason getRegainReason() { return reason; }
}
