/*
 * Narrows Tile wrappers by distance from an origin set at construction (WorldPoint.ZERO when null)
 * and by walkability, on top of the shared Query filters.
 */
package com.raldanor.api.queries;

import com.raldanor.api.wrappers.Tile;
import com.raldanor.core.WorldPoint;

import java.util.Collection;
import java.util.Comparator;

/**
 * Query for Tile wrappers.
 */
public final class TileQuery extends Query<Tile, TileQuery>
{
    private final WorldPoint origin;

    public TileQuery(Collection<Tile> tiles, WorldPoint origin)
    {
        super(tiles);
        this.origin = origin == null ? WorldPoint.ZERO : origin;
    }

    public final TileQuery nearest()
    {
        return sorted(Comparator.comparingInt(tile -> tile.distanceTo(this.origin)));
    }

    public final Tile nearestFirst()
    {
        return nearest().first();
    }

    public final TileQuery within(int distance)
    {
        return filter(tile -> tile.distanceTo(this.origin) <= distance);
    }

    /**
     * Keeps only tiles whose isWalkable returns true, and replaces the query's list like every
     * other filter.
     */
    public final TileQuery walkable()
    {
        return filter(Tile::isWalkable);
    }
}
