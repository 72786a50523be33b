/*
 * Holds the mutable state of one game: mode, world, phase and its seconds, participants and
 * eliminations, teams, snapshots, kits and scenario bookkeeping. Most maps and sets are returned
 * directly, and callers such as GameListener change them in place (processingVeins, oneBlocks,
 * noCleanUntil). Only participants and scenarios are returned read-only. The world border's center
 * and size are recorded when the game is created.
 */
package com.quabenor.game;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public final class UhcGame {
    /**
     * A new random id is made for each game instance.
     */
    private final UUID id = UUID.randomUUID();
    private final GameMode mode;
    private final World world;
    private final boolean temporaryWorld;
    private final Location originalBorderCenter;
    private final double originalBorderSize;
    /**
     * A new game starts in WAITING, not in PREPARING.
     */
    private GamePhase phase = GamePhase.WAITING;
    private int phaseSeconds;
    private boolean worldPrepared;
    /**
     * Insertion-ordered, so alive() keeps players in the order they were added.
     */
    private final Set<UUID> participants = new LinkedHashSet<>();
    private final Set<UUID> eliminated = new HashSet<>();
    private final Map<UUID, WuhcTeam> teams = new HashMap<>();
    private final Map<UUID, PlayerSnapshot> snapshots = new HashMap<>();
    private final Map<UUID, Boolean> originalPvp = new HashMap<>();
    private final Set<Scenario> scenarios;
    private final Map<UUID, UhcKit> kits = new HashMap<>();
    private final Set<UUID> secondChanceUsed = new HashSet<>();
    private final Map<UUID, Long> noCleanUntil = new HashMap<>();
    private final Map<UUID, Inventory> backpacks = new HashMap<>();
    private final Map<UUID, Location> oneBlocks = new HashMap<>();
    private final Set<Location> processingVeins = new HashSet<>();

    public UhcGame(GameMode mode, World world, boolean temporaryWorld, Collection<UUID> players, Set<Scenario> scenarios, Map<UUID, UhcKit> kits) {
        this.mode = mode; this.world = world; this.temporaryWorld = temporaryWorld;
        // Cloned because Location is mutable, so later border changes cannot alter the saved
        // center.
        this.originalBorderCenter = world.getWorldBorder().getCenter().clone();
        this.originalBorderSize = world.getWorldBorder().getSize();
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so empty input is
        // swapped for noneOf. Kits are copied into this game's own map.
        this.participants.addAll(players); this.scenarios = EnumSet.copyOf(scenarios.isEmpty() ? EnumSet.noneOf(Scenario.class) : scenarios); this.kits.putAll(kits);
    }
    public UUID id() { return id; }
    public GameMode mode() { return mode; }
    public World world() { return world; }
    public boolean temporaryWorld() { return temporaryWorld; }
    /**
     * Returns a copy so callers cannot move the saved center.
     */
    public Location originalBorderCenter() { return originalBorderCenter.clone(); }
    public double originalBorderSize() { return originalBorderSize; }
    public GamePhase phase() { return phase; }
    public void phase(GamePhase p) { phase = p; }
    public int phaseSeconds() { return phaseSeconds; }
    public void phaseSeconds(int seconds) { phaseSeconds = seconds; }
    public boolean worldPrepared() { return worldPrepared; }
    public void worldPrepared(boolean prepared) { worldPrepared = prepared; }
    public Set<UUID> participants() { return Collections.unmodifiableSet(participants); }
    public boolean contains(UUID id) { return participants.contains(id); }
    public boolean eliminated(UUID id) { return eliminated.contains(id); }
    public void eliminate(UUID id) { eliminated.add(id); }
    /**
     * Builds a new set each call: with 4 participants and 1 eliminated, it returns the other 3 in
     * insertion order.
     */
    public Set<UUID> alive() { Set<UUID> set = new LinkedHashSet<>(participants); set.removeAll(eliminated); return set; }
    public Map<UUID, WuhcTeam> teams() { return teams; }
    public WuhcTeam teamOf(UUID id) { return teams.get(id); }
    /**
     * Records the link both ways. Reassigning a player does not remove them from the old team's
     * members.
     */
    public void setTeam(UUID id, WuhcTeam team) { teams.put(id, team); team.add(id); }
    public Map<UUID, PlayerSnapshot> snapshots() { return snapshots; }
    public Map<UUID, Boolean> originalPvp() { return originalPvp; }
    public boolean scenario(Scenario s) { return scenarios.contains(s); }
    public Set<Scenario> scenarios() { return Collections.unmodifiableSet(scenarios); }
    /**
     * Players without a kit entry get the caller's fallback.
     */
    public UhcKit kitOf(UUID id, UhcKit fallback) { return kits.getOrDefault(id, fallback); }
    public boolean usedSecondChance(UUID id) { return secondChanceUsed.contains(id); }
    public void useSecondChance(UUID id) { secondChanceUsed.add(id); }
    public Map<UUID, Long> noCleanUntil() { return noCleanUntil; }
    public Map<UUID, Inventory> backpacks() { return backpacks; }
    public Map<UUID, Location> oneBlocks() { return oneBlocks; }
    public Set<Location> processingVeins() { return processingVeins; }
}
