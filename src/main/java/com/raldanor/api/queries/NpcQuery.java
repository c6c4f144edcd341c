/*
 * Narrows Npc wrappers by liveness, by distance from an origin set at construction
 * (WorldPoint.ZERO when null) and by offered actions, all built on Query's shared filters.
 */
package com.raldanor.api.queries;

import com.raldanor.api.wrappers.Npc;
import com.raldanor.core.WorldPoint;

import java.util.Collection;
import java.util.Comparator;

/**
 * Query for Npc wrappers.
 */
public final class NpcQuery extends Query<Npc, NpcQuery>
{
    private final WorldPoint origin;

    public NpcQuery(Collection<Npc> npcs, WorldPoint origin)
    {
        super(npcs);
        this.origin = origin == null ? WorldPoint.ZERO : origin;
    }

    public final NpcQuery nearest()
    {
        return sorted(Comparator.comparingInt(npc -> npc.distanceTo(this.origin)));
    }

    public final Npc nearestFirst()
    {
        return nearest().first();
    }

    public final NpcQuery alive()
    {
        return filter(npc -> !npc.isDead());
    }

    /**
     * Applies two filters in order: it first drops dead NPCs, then keeps only those with an action
     * that matches "Attack" under Text.equalsAny.
     */
    public final NpcQuery attackable()
    {
        return alive().withOption("Attack");
    }

    public final NpcQuery within(int distance)
    {
        return filter(npc -> npc.distanceTo(this.origin) <= distance);
    }
}
