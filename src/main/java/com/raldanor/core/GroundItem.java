/*
 * Ground item snapshot: a null name becomes blank, quantity is clamped at 0, a null location
 * becomes WorldPoint.ZERO and the actions list is frozen.
 */
package com.raldanor.core;

import java.util.List;

public record GroundItem(int id, String name, int quantity, WorldPoint location, List<String> actions) {
    public GroundItem {
        name = name == null ? "" : name;
        quantity = Math.max(0, quantity);
        location = location == null ? WorldPoint.ZERO : location;
        actions = List.copyOf(actions == null ? List.of() : actions);
    }
}
