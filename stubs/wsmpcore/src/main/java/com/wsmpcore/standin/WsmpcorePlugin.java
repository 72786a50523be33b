// Stand-in for the Wsmpcore plugin, written for Wuhc's build and tests.
package com.wsmpcore.standin;

import com.wsmpcore.api.WsmpcoreApi;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class WsmpcorePlugin extends JavaPlugin {
    @Override
    public void onEnable() { Bukkit.getServicesManager().register(WsmpcoreApi.class, new MapApi(), this, ServicePriority.Normal); }

    /**
     * PvP is off for a player until it is set.
     */
    private static final class MapApi implements WsmpcoreApi {
        private final Map<UUID, Boolean> pvp = new HashMap<>();
        @Override public boolean isPvpEnabled(UUID player) { return pvp.getOrDefault(player, false); }
        @Override public void setPvpEnabled(UUID player, boolean enabled) { pvp.put(player, enabled); }
    }
}
