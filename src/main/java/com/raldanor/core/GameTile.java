/*
 * Tile snapshot with its collision flags; a null location is replaced by WorldPoint.ZERO.
 */
package com.raldanor.core;

public record GameTile(WorldPoint location, int collisionFlags) {
    public GameTile {
        location = location == null ? WorldPoint.ZERO : location;
    }
}
