/*
 * Narrows Player wrappers by distance from an origin fixed at construction, putting
 * WorldPoint.ZERO in place of null, on top of the shared Query filters.
 */
package com.raldanor.api.queries;

import com.raldanor.api.wrappers.Player;
import com.raldanor.core.WorldPoint;

import java.util.Collection;
import java.util.Comparator;

/**
 * Query for Player wrappers.
 */
public final class PlayerQuery extends Query<Player, PlayerQuery>
{
    private final WorldPoint origin;

    public PlayerQuery(Collection<Player> players, WorldPoint origin)
    {
        super(players);
        this.origin = origin == null ? WorldPoint.ZERO : origin;
    }

    /**
     * Stream sorting of an ordered list is stable, so players at equal distance keep their earlier
     * relative order.
     */
    public final PlayerQuery nearest()
    {
        return sorted(Comparator.comparingInt(player -> player.distanceTo(this.origin)));
    }

    public final Player nearestFirst()
    {
        return nearest().first();
    }

    public final PlayerQuery within(int distance)
    {
        return filter(player -> player.distanceTo(this.origin) <= distance);
    }
}
