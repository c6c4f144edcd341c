/*
 * Scene object snapshot whose constructor turns a null name and type into blank text and a null
 * location into WorldPoint.ZERO, and freezes the actions list.
 */
package com.raldanor.core;

import java.util.List;

public record GameObject(
        int id,
        String name,
        String type,
        WorldPoint location,
        List<String> actions,
        long identifier
) {
    public GameObject(int id, String name, String type, WorldPoint location, List<String> actions) {
        // Omitting the identifier sets it to 0.
        this(id, name, type, location, actions, 0L);
    }

    public GameObject {
        name = name == null ? "" : name;
        type = type == null ? "" : type;
        location = location == null ? WorldPoint.ZERO : location;
        actions = List.copyOf(actions == null ? List.of() : actions);
    }
}
