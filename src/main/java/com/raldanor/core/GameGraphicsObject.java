/*
 * Graphics object snapshot by id, with a null location replaced by WorldPoint.ZERO.
 */
package com.raldanor.core;

public record GameGraphicsObject(int id, WorldPoint location) {
    public GameGraphicsObject {
        location = location == null ? WorldPoint.ZERO : location;
    }
}
