/*
 * A team with a random id, a name, a colour and an insertion-ordered member set. Callers get a
 * read-only view of the members; UhcGame.setTeam adds to it through add.
 */
package com.quabenor.game;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;

public final class WuhcTeam {
    private final UUID id = UUID.randomUUID();
    private final String name; private final ChatColor color; private final Set<UUID> members = new LinkedHashSet<>();
    public WuhcTeam(String name, ChatColor color) { this.name = name; this.color = color; }
    public UUID id() { return id; }
    public String name() { return name; }
    public ChatColor color() { return color; }
    public Set<UUID> members() { return Collections.unmodifiableSet(members); }
    /**
     * Adding a player who is already a member changes nothing, since members is a set.
     */
    public void add(UUID id) { members.add(id); }
}
