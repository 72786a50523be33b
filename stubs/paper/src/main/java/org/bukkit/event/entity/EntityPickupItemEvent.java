// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;

public final class EntityPickupItemEvent extends Event {
    private final Entity entity;
    private final Item item;
    public EntityPickupItemEvent(Entity entity, Item item) { this.entity = entity; this.item = item; }
    public Entity getEntity() { return entity; }
    public Item getItem() { return item; }
}
