/*
 * Narrows GroundItem wrappers by distance from an origin captured at construction, which defaults
 * to WorldPoint.ZERO when none is given, and otherwise uses the common Query filters.
 */
package com.raldanor.api.queries;

import com.raldanor.api.wrappers.GroundItem;
import com.raldanor.core.WorldPoint;

import java.util.Collection;
import java.util.Comparator;

/**
 * Query for GroundItem wrappers.
 */
public final class GroundItemQuery extends Query<GroundItem, GroundItemQuery>
{
    private final WorldPoint origin;

    public GroundItemQuery(Collection<GroundItem> items, WorldPoint origin)
    {
        super(items);
        this.origin = origin == null ? WorldPoint.ZERO : origin;
    }

    public final GroundItemQuery nearest()
    {
        return sorted(Comparator.comparingInt(item -> item.distanceTo(this.origin)));
    }

    public final GroundItem nearestFirst()
    {
        return nearest().first();
    }

    /**
     * The bound is inclusive: with distance 0, only items whose distanceTo the origin is 0 remain.
     */
    public final GroundItemQuery within(int distance)
    {
        return filter(item -> item.distanceTo(this.origin) <= distance);
    }
}
