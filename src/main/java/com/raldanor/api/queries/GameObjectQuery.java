/*
 * Narrows GameObject wrappers with the shared Query operations, plus distance checks against an
 * origin fixed at construction and a case-insensitive type match. A null origin becomes
 * WorldPoint.ZERO, so sorting and the distance filters never see a null origin.
 */
package com.raldanor.api.queries;

import com.raldanor.api.wrappers.GameObject;
import com.raldanor.core.WorldPoint;

import java.util.Collection;
import java.util.Comparator;

/**
 * Query for GameObject wrappers.
 */
public final class GameObjectQuery extends Query<GameObject, GameObjectQuery>
{
    private final WorldPoint origin;

    public GameObjectQuery(Collection<GameObject> objects, WorldPoint origin)
    {
        super(objects);
        this.origin = origin == null ? WorldPoint.ZERO : origin;
    }

    public final GameObjectQuery nearest()
    {
        return sorted(Comparator.comparingInt(gameObject -> gameObject.distanceTo(this.origin)));
    }

    public final GameObject nearestFirst()
    {
        return nearest().first();
    }

    public final GameObjectQuery within(int distance)
    {
        return filter(gameObject -> gameObject.distanceTo(this.origin) <= distance);
    }

    /**
     * A null type is compared as an empty string instead of throwing, and the comparison ignores
     * case.
     */
    public final GameObjectQuery withType(String type)
    {
        return filter(gameObject -> gameObject.getType().equalsIgnoreCase(type == null ? "" : type));
    }
}
