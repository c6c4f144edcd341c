/*
 * NPC snapshot whose constructor turns a null name into blank text and a null location into
 * WorldPoint.ZERO, and freezes the actions list.
 */
package com.raldanor.core;

import java.util.List;

public record GameNpc(
        int index,
        int id,
        String name,
        int combatLevel,
        int healthPercent,
        int animation,
        int graphicsId,
        boolean dead,
        boolean interactingWithLocalPlayer,
        WorldPoint location,
        List<String> actions
) {
    public GameNpc {
        name = name == null ? "" : name;
        location = location == null ? WorldPoint.ZERO : location;
        actions = List.copyOf(actions == null ? List.of() : actions);
    }

    public static GameNpc named(String name, int index, WorldPoint location) {
        // Placeholder built from a name: id, combat level, health, animation and graphics are all
        // -1, the NPC is alive and not interacting, and it has no actions.
        return new GameNpc(index, -1, name, -1, -1, -1, -1, false, false, location, List.of());
    }
}
