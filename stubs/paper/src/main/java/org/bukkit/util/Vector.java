// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.util;

public final class Vector {
    private double x, y, z;
    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setY(double y) { this.y = y; return this; }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    public Vector subtract(Vector o) { x -= o.x; y -= o.y; z -= o.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    /**
     * A zero vector stays unchanged here, unlike Bukkit, which yields NaN components.
     */
    public Vector normalize() { double l = length(); return l == 0 ? this : multiply(1 / l); }
    @Override public String toString() { return x + "," + y + "," + z; }
}
