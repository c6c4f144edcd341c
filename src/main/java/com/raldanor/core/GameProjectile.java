/*
 * Projectile snapshot holding raw position, cycle, slope and height numbers as given; only a null
 * location is replaced, by WorldPoint.ZERO.
 */
package com.raldanor.core;

public record GameProjectile(
        int id,
        int x,
        int y,
        int z,
        int remainingCycles,
        int startCycle,
        int endCycle,
        int slope,
        int startHeight,
        int endHeight,
        WorldPoint location
) {
    public GameProjectile {
        location = location == null ? WorldPoint.ZERO : location;
    }
}
