/*
 * Exposes a graphics object as a locatable entity with no actions and no interaction, since it
 * holds no script context.
 */
package com.raldanor.api.wrappers;

import com.raldanor.core.GameGraphicsObject;
import com.raldanor.core.WorldPoint;

import java.util.List;

public final class GraphicsObject implements Entity, Locatable {
    private final GameGraphicsObject graphicsObject;

    public GraphicsObject(GameGraphicsObject graphicsObject) {
        this.graphicsObject = graphicsObject;
    }

    public GameGraphicsObject snapshot() { return graphicsObject; }
    @Override public int getId() { return graphicsObject.id(); }
    /**
     * The record's name is not used; the name is the id as decimal text, e.g. id 86 gives "86".
     */
    @Override public String getName() { return String.valueOf(graphicsObject.id()); }
    @Override public List<String> getActions() { return List.of(); }
    @Override public WorldPoint getWorldLocation() { return graphicsObject.location(); }
}
