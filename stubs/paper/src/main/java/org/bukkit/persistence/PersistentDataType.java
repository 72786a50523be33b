// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.persistence;

/** The type of a tagged value; only strings are needed. */
public final class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    private final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) { this.complexType = complexType; }
    public Class<C> getComplexType() { return complexType; }
}
