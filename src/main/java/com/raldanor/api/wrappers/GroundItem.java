/*
 * Wraps a core ground-item record with its quantity and location, and sends interactions as
 * INTERACT_GROUND_ITEM actions through the script context. All getters read the record given at
 * construction.
 */
package com.raldanor.api.wrappers;

import com.raldanor.api.ScriptContext;
import com.raldanor.core.ActionResult;
import com.raldanor.core.ActionType;
import com.raldanor.core.BotAction;
import com.raldanor.core.WorldPoint;

import java.util.List;

public final class GroundItem implements Interactable, Locatable {
    private final ScriptContext context;
    /**
     * Fully qualified because this wrapper shares the simple name GroundItem with the core record
     * type.
     */
    private final com.raldanor.core.GroundItem groundItem;

    public GroundItem(ScriptContext context, com.raldanor.core.GroundItem groundItem) {
        this.context = context;
        this.groundItem = groundItem;
    }

    public com.raldanor.core.GroundItem snapshot() { return groundItem; }
    @Override public int getId() { return groundItem.id(); }
    @Override public String getName() { return groundItem.name(); }
    public int getQuantity() { return groundItem.quantity(); }
    @Override public WorldPoint getWorldLocation() { return groundItem.location(); }
    @Override public List<String> getActions() { return groundItem.actions(); }

    @Override
    public ActionResult interact(String option) {
        // The action carries the id, the option text and the tile's x, y and plane; quantity is
        // not among the attributes, so it plays no part in the submitted action.
        return context.submit(BotAction.builder(ActionType.INTERACT_GROUND_ITEM, getName())
                .attribute("id", getId())
                .attribute("option", option)
                .attribute("x", getWorldX())
                .attribute("y", getWorldY())
                .attribute("plane", getPlane())
                .build());
    }
}
