/*
 * Game modes with display names; parse maps command text, aliases included, to a constant.
 */
package com.quabenor.game;

import java.util.Locale;

public enum GameMode {
    SOLO("Solo Royale"), TEAMS("Teams Royale"), CIVILIZATIONS("Civilizations"), ONE_BLOCK("One Block Royale");
    private final String display;
    GameMode(String display) { this.display = display; }
    public String display() { return display; }
    /**
     * For example, "one-block" becomes ONE_BLOCK and "civ" becomes CIVILIZATIONS; unknown text
     * throws IllegalArgumentException from valueOf.
     */
    public static GameMode parse(String raw) {
        String key = raw.toUpperCase(Locale.ROOT).replace("-", "_");
        if (key.equals("TEAM") || key.equals("SQUADS")) key = "TEAMS";
        if (key.equals("CIV") || key.equals("CIVS")) key = "CIVILIZATIONS";
        if (key.equals("ONEBLOCK")) key = "ONE_BLOCK";
        return valueOf(key);
    }
}
