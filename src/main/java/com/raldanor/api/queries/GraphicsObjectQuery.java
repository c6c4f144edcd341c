/*
 * Filters and orders GraphicsObject wrappers by distance from an origin fixed at construction,
 * with WorldPoint.ZERO standing in when the origin is null; all other narrowing comes from Query.
 */
package com.raldanor.api.queries;

import com.raldanor.api.wrappers.GraphicsObject;
import com.raldanor.core.WorldPoint;

import java.util.Collection;
import java.util.Comparator;

/**
 * Query for GraphicsObject wrappers.
 */
public final class GraphicsObjectQuery extends Query<GraphicsObject, GraphicsObjectQuery>
{
    private final WorldPoint origin;

    public GraphicsObjectQuery(Collection<GraphicsObject> graphicsObjects, WorldPoint origin)
    {
        super(graphicsObjects);
        this.origin = origin == null ? WorldPoint.ZERO : origin;
    }

    public final GraphicsObjectQuery nearest()
    {
        return sorted(Comparator.comparingInt(graphicsObject -> graphicsObject.distanceTo(this.origin)));
    }

    /**
     * Sorts the whole remaining list by distance and returns its head, or null when nothing is
     * left; the query stays sorted afterwards.
     */
    public final GraphicsObject nearestFirst()
    {
        return nearest().first();
    }

    public final GraphicsObjectQuery within(int distance)
    {
        return filter(graphicsObject -> graphicsObject.distanceTo(this.origin) <= distance);
    }
}
