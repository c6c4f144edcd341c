/*
 * Derives coordinate getters and distances from a single getWorldLocation, so implementers supply
 * only that method.
 */
package com.raldanor.api.wrappers;

import com.raldanor.core.WorldPoint;

public interface Locatable {
    WorldPoint getWorldLocation();

    default int getWorldX() { return getWorldLocation().x(); }
    default int getWorldY() { return getWorldLocation().y(); }
    default int getPlane() { return getWorldLocation().plane(); }
    default int distanceTo(WorldPoint point) { return getWorldLocation().distanceTo(point); }
    /**
     * Delegates to WorldPoint.distanceTo, so the distance rule comes entirely from that class.
     */
    default int distanceTo(Locatable other) { return distanceTo(other.getWorldLocation()); }
}
