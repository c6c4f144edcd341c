/*
 * Presents a map tile as a locatable entity with id -1 and no actions, names it by its
 * coordinates, and reports walkability from its collision flags.
 */
package com.raldanor.api.wrappers;

import com.raldanor.core.GameTile;
import com.raldanor.core.WorldPoint;

import java.util.List;

public final class Tile implements Entity, Locatable {
    private final GameTile tile;

    public Tile(GameTile tile) {
        this.tile = tile;
    }

    public GameTile snapshot() { return tile; }
    @Override public int getId() { return -1; }
    @Override public String getName() {
        WorldPoint point = getWorldLocation();
        // The name is x, y and plane joined by commas, e.g. "3200,3201,0".
        return point.x() + "," + point.y() + "," + point.plane();
    }
    @Override public List<String> getActions() { return List.of(); }
    @Override public WorldPoint getWorldLocation() { return tile.location(); }
    public int getCollisionFlags() { return tile.collisionFlags(); }
    /**
     * Any set collision bit makes the tile unwalkable; only a flags value of exactly 0 counts as
     * walkable.
     */
    public boolean isWalkable() { return tile.collisionFlags() == 0; }
}
