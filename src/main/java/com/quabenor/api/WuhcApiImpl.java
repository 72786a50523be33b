/*
 * Answers WuhcApi queries by reading the plugin's GameManager on every call, keeping no state of
 * its own. When GameManager.game() returns null, the Optional getters yield empty and the player
 * checks yield false, so callers never receive null.
 */
package com.quabenor.api;

import com.quabenor.WuhcPlugin;
import com.quabenor.game.GameMode;
import com.quabenor.game.GamePhase;
import com.quabenor.game.UhcGame;

import java.util.Optional;
import java.util.UUID;

public final class WuhcApiImpl implements WuhcApi {
    private final WuhcPlugin plugin;

    public WuhcApiImpl(WuhcPlugin plugin) { this.plugin = plugin; }

    /**
     * This string is fixed here, separately from the version text logged at enable, so both must
     * be kept in step.
     */
    @Override public String getApiVersion() { return "1.3.4"; }
    @Override public boolean isGameActive() { return plugin.getGameManager().active(); }

    @Override
    public Optional<GameMode> getGameMode() {
        UhcGame g = plugin.getGameManager().game();
        return g == null ? Optional.empty() : Optional.of(g.mode());
    }

    @Override
    public Optional<GamePhase> getGamePhase() {
        UhcGame g = plugin.getGameManager().game();
        return g == null ? Optional.empty() : Optional.of(g.phase());
    }

    @Override
    public boolean isParticipant(UUID player) {
        UhcGame g = plugin.getGameManager().game();
        return g != null && g.contains(player);
    }

    @Override
    public boolean isEliminated(UUID player) {
        UhcGame g = plugin.getGameManager().game();
        return g != null && g.eliminated(player);
    }
}
