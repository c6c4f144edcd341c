/*
 * Wraps the current state's ground items as GroundItem instances in a GroundItemQuery anchored at
 * the player's location, and finds the nearest item by name.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.queries.GroundItemQuery;
import com.raldanor.api.wrappers.GroundItem;

import java.util.List;

import base.ScriptComponent;

public final class GroundItems extends ScriptComponent {
    /**
     * LOOT_LIST is an immutable empty list, and the LOOT_LIST() accessor returns this same
     * instance.
     */
    public static final List<String> LOOT_LIST = List.of();

    public GroundItems(ScriptContext context) {
        super(context);
    }

    public GroundItemQuery query() {
        // Each call re-reads the state, so nearest() always searches the latest ground items.
        List<GroundItem> items = context.api().state().groundItems().stream()
                .map(item -> new GroundItem(context, item))
                .toList();
        return new GroundItemQuery(items, context.api().state().location());
    }

    public List<String> LOOT_LIST() {
        return LOOT_LIST;
    }

    public GroundItem nearest(String... names) {
        return query().withName(names).nearestFirst();
    }
}
