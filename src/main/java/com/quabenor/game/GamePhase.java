/*
 * Lifecycle stages of a game; UhcGame starts in WAITING.
 */
package com.quabenor.game;

public enum GamePhase { PREPARING, WAITING, COUNTDOWN, GRACE, PVP, DEATHMATCH, ENDING }
