// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.command;

public abstract class Command {
    private final String name, usage;
    protected Command(String name, String usage) { this.name = name; this.usage = usage; }
    public String getName() { return name; }
    public String getUsage() { return usage; }
}
