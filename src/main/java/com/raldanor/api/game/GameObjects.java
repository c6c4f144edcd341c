/*
 * Wraps the game objects in the current state as GameObject instances and hands them, with the
 * player's location, to a GameObjectQuery. Each lookup helper starts from a fresh query, and the
 * box of health is found and used by its fixed id.
 */
package com.raldanor.api.game;

import com.raldanor.api.ActionOption;
import com.raldanor.api.ScriptContext;
import com.raldanor.api.queries.GameObjectQuery;
import com.raldanor.api.wrappers.GameObject;
import com.raldanor.core.ActionResult;
import com.raldanor.core.WorldPoint;

import java.util.Arrays;
import java.util.List;

import base.ScriptComponent;

public final class GameObjects extends ScriptComponent {
    public static final int BOX_OF_HEALTH_ID = 23709;

    public GameObjects(ScriptContext context) {
        super(context);
    }

    public GameObjectQuery query() {
        // Nothing is cached: each call re-reads the state, so the results reflect the latest game
        // objects.
        List<GameObject> objects = context.api().state().gameObjects().stream()
                .map(object -> new GameObject(context, object))
                .toList();
        return new GameObjectQuery(objects, context.api().state().location());
    }

    public GameObject nearest(String... names) {
        return query().withName(names).nearestFirst();
    }

    public GameObject nearest(int... ids) {
        return query().withId(ids).nearestFirst();
    }

    public GameObject boxOfHealth() {
        return nearest(BOX_OF_HEALTH_ID);
    }

    public ActionResult useBoxOfHealth() {
        GameObject boxOfHealth = boxOfHealth();
        if (boxOfHealth == null) {
            return ActionResult.rejected("Box of health not found");
        }
        // The box is used through its first action option.
        return boxOfHealth.interact(ActionOption.FIRST_OPTION);
    }

    public GameObject findTileObject(WorldPoint tile, int... ids) {
        if (tile == null) {
            return null;
        }
        // A null tile returns null before any query is built; otherwise the object's location must
        // equal the tile by WorldPoint.equals.
        return query().withId(ids).filter(object -> object.getWorldLocation().equals(tile)).first();
    }

    public boolean objectIdEquals(GameObject gameObject, int... ids) {
        if (gameObject == null) {
            return false;
        }
        // Only getId is compared, and an empty ids array always yields false.
        return Arrays.stream(ids).anyMatch(id -> gameObject.getId() == id);
    }

    public boolean checkImpostorIds(GameObject gameObject, int... ids) {
        return objectIdEquals(gameObject, ids);
    }
}
