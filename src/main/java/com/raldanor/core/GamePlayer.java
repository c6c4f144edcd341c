/*
 * Player snapshot whose constructor turns a null name into blank text and a null location into
 * WorldPoint.ZERO, and freezes the actions list.
 */
package com.raldanor.core;

import java.util.List;

public record GamePlayer(
        int index,
        int id,
        String name,
        int combatLevel,
        int healthPercent,
        int animation,
        int graphicsId,
        boolean localPlayer,
        WorldPoint location,
        List<String> actions
) {
    public GamePlayer {
        name = name == null ? "" : name;
        location = location == null ? WorldPoint.ZERO : location;
        actions = List.copyOf(actions == null ? List.of() : actions);
    }

    public static GamePlayer local(String name, WorldPoint location) {
        // Builds the local player from a name and location alone, with index, id, combat level,
        // health, animation and graphics set to -1.
        return new GamePlayer(-1, -1, name, -1, -1, -1, -1, true, location, List.of());
    }
}
