// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.potion;

/** An effect of a type, a duration in ticks and an amplifier (0 is level I). */
public record PotionEffect(PotionEffectType type, int duration, int amplifier) {
    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
}
