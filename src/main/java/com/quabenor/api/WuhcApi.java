/*
 * A read-only query contract, published through the Bukkit services manager, for inspecting the
 * current game and its players.
 */
package com.quabenor.api;

import com.quabenor.game.GameMode;
import com.quabenor.game.GamePhase;

import java.util.Optional;
import java.util.UUID;

public interface WuhcApi {
    String getApiVersion();
    boolean isGameActive();
    Optional<GameMode> getGameMode();
    Optional<GamePhase> getGamePhase();
    boolean isParticipant(UUID player);
    boolean isEliminated(UUID player);
}
