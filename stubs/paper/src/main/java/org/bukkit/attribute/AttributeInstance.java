// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.attribute;

public final class AttributeInstance {
    private double base;
    public AttributeInstance(double base) { this.base = base; }
    public double getValue() { return base; }
}
