/*
 * Wraps a core game-object record for scripts, answering identity, type and location queries from
 * that record and turning interactions into actions submitted through the script context. Every
 * getter reads the record passed at construction, and the wrapper keeps no other state.
 */
package com.raldanor.api.wrappers;

import com.raldanor.api.ScriptContext;
import com.raldanor.core.ActionResult;
import com.raldanor.core.ActionType;
import com.raldanor.core.BotAction;
import com.raldanor.core.WorldPoint;

import java.util.List;

public final class GameObject implements Interactable, Locatable {
    private final ScriptContext context;
    /**
     * Fully qualified because this wrapper shares the simple name GameObject with the core record
     * type.
     */
    private final com.raldanor.core.GameObject gameObject;

    public GameObject(ScriptContext context, com.raldanor.core.GameObject gameObject) {
        this.context = context;
        this.gameObject = gameObject;
    }

    public com.raldanor.core.GameObject snapshot() { return gameObject; }
    @Override public int getId() { return gameObject.id(); }
    @Override public String getName() { return gameObject.name(); }
    public String getType() { return gameObject.type(); }
    @Override public WorldPoint getWorldLocation() { return gameObject.location(); }
    @Override public List<String> getActions() { return gameObject.actions(); }

    @Override
    public ActionResult interact(String option) {
        // Builds an INTERACT_OBJECT action named after the object, carrying the id, the option
        // text as given, and the x, y and plane from Locatable's defaults so the target tile is
        // explicit; the option is not checked against getActions here.
        return context.submit(BotAction.builder(ActionType.INTERACT_OBJECT, getName())
                .attribute("id", getId())
                .attribute("option", option)
                .attribute("x", getWorldX())
                .attribute("y", getWorldY())
                .attribute("plane", getPlane())
                .build());
    }
}
