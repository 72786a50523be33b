// Stand-in for the Wsmpcore plugin, written for Wuhc's build and tests.
package com.wsmpcore.api;

import java.util.UUID;

public interface WsmpcoreApi {
    boolean isPvpEnabled(UUID player);
    void setPvpEnabled(UUID player, boolean enabled);
}
