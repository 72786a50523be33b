/*
 * Optional rules a game can turn on, each with a display name and a one-line description.
 * GameListener checks its scenarios through UhcGame.scenario, and parse turns command text into a
 * constant.
 */
package com.quabenor.game;

import java.util.Locale;

public enum Scenario {
    HASTEY_BOYS("Hastey Boys", "Crafted tools gain Efficiency III + Unbreaking III"),
    SAFELOOT("SafeLoot", "Kill loot is killer/team protected briefly"),
    TIMBER("Timber", "Break connected logs together"),
    BACKPACKS("Backpacks", "Each team has a shared 27-slot inventory"),
    BLEEDING_SWEATS("Bleeding Sweats", "Kills drop bonus resources"),
    NO_CLEAN("No Clean", "Killers gain temporary PvP protection"),
    FRIENDLY_FIRE("Friendly Fire", "Teammates may damage each other"),
    NO_FALL("No Fall", "Fall damage is disabled"),
    MAGNETISM("Magnetism", "Mining drops go directly to inventory"),
    VEIN_MINER("Vein Miner", "Mine connected ore veins"),
    SECOND_CHANCE("Second Chance", "One free death before PvP starts"),
    CUT_CLEAN("CutClean", "Raw ore drops become ingots");

    private final String display; private final String description;
    Scenario(String display, String description) { this.display = display; this.description = description; }
    public String display() { return display; }
    public String description() { return description; }
    /**
     * Uppercases the text and turns hyphens and spaces into underscores, so "vein miner" and
     * "Vein-Miner" both give VEIN_MINER. "cut clean" works but "cutclean" does not; any unknown
     * name throws IllegalArgumentException.
     */
    public static Scenario parse(String raw) { return valueOf(raw.toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_')); }
}
