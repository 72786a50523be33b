// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class AsyncPlayerChatEvent extends PlayerEvent {
    private final String message;
    public AsyncPlayerChatEvent(Player player, String message) { super(player); this.message = message; }
    public String getMessage() { return message; }
}
