/*
 * Defines the seven legendary items, each pairing a display name, the base material it is built on
 * and an &-coloured lore line. The constant's name, not its display name, is the value that gets
 * stored on items and used to build recipe ids.
 */
package com.quabenor.legend;

import java.util.Locale;

import org.bukkit.Material;

public enum Legendary {
    DRAGONFLAME_CATALYST("Dragonflame Catalyst", Material.BLAZE_ROD, "&cUnleash a dragonfire pulse"),
    VAMPIRE_SABRE("Vampire Sabre", Material.NETHERITE_SWORD, "&4Drain health from your victims"),
    SCEPTRE_OF_ARACHNE("Sceptre of Arachne", Material.NETHERITE_SWORD, "&5Trap enemies in cobwebs"),
    SONIC_CROSSBOW("Sonic Crossbow", Material.CROSSBOW, "&bRelease a knockback shockwave"),
    POSEIDON_TRIDENT("Poseidon's Trident", Material.TRIDENT, "&9Call lightning on nearby enemies"),
    ENDERBOW("Enderbow", Material.BOW, "&5Teleport to your fired arrow"),
    SAKURA_TESSEN("Sakura Tessen", Material.NETHERITE_SWORD, "&dPush nearby enemies away");

    private final String display; private final Material material; private final String lore;
    Legendary(String display, Material material, String lore) { this.display = display; this.material = material; this.lore = lore; }
    public String display() { return display; }
    public Material material() { return material; }
    public String lore() { return lore; }
    /**
     * Ignores case and accepts hyphens or spaces, so "sonic crossbow" and "Sonic-Crossbow" both
     * become SONIC_CROSSBOW; a name matching no constant throws IllegalArgumentException from
     * valueOf.
     */
    public static Legendary parse(String raw) { return valueOf(raw.toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_')); }
}
