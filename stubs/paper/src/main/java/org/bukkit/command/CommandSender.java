// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
    String getName();
}
