/*
 * Widget snapshot holding ids, type, visibility flags and item contents as given; null text and
 * name become blank and the actions list is frozen.
 */
package com.raldanor.core;

import java.util.List;

public record GameWidget(
        int id,
        int groupId,
        int childId,
        int index,
        int type,
        String text,
        String name,
        boolean visible,
        boolean hidden,
        int itemId,
        int itemQuantity,
        List<String> actions
) {
    public GameWidget {
        text = text == null ? "" : text;
        name = name == null ? "" : name;
        actions = List.copyOf(actions == null ? List.of() : actions);
    }
}
