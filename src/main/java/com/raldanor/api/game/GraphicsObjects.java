/*
 * Builds a GraphicsObjectQuery from the graphics objects in the current state, wrapping each one
 * and passing the player's location; each query() call re-reads the state.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.queries.GraphicsObjectQuery;
import com.raldanor.api.wrappers.GraphicsObject;

import java.util.List;

import base.ScriptComponent;

public final class GraphicsObjects extends ScriptComponent {
    public GraphicsObjects(ScriptContext context) {
        super(context);
    }

    public GraphicsObjectQuery query() {
        List<GraphicsObject> objects = context.api().state().graphicsObjects().stream()
                .map(GraphicsObject::new)
                .toList();
        return new GraphicsObjectQuery(objects, context.api().state().location());
    }
}
