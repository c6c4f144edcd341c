/*
 * Models an inclusive rectangle of tiles on one plane, fixed at construction, and answers
 * containment, overlap, centre, random-point and enumeration questions about it. Bounds run from x
 * to x+width-1 and from y to y+height-1, and every check gets its far edges from getMaxX and
 * getMaxY, so all methods share that inclusive rule. Points and areas on another plane never
 * match.
 */
package com.raldanor.api.game;

import com.raldanor.api.wrappers.Locatable;
import com.raldanor.core.WorldPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Immutable rectangular area on a plane.
 */
public final class WorldArea
{
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int plane;

    public WorldArea(int x, int y, int width, int height, int plane)
    {
        // Rejecting zero or negative sizes guarantees getMaxX >= x and getMaxY >= y, which the
        // random-point bounds and the enumeration loops rely on.
        if (width <= 0 || height <= 0)
        {
            throw new IllegalArgumentException("WorldArea width and height must be positive");
        }

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.plane = plane;
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getPlane()
    {
        return plane;
    }

    /**
     * Inclusive far edge: x=10 with width=3 covers columns 10, 11 and 12, so this returns 12.
     */
    public final int getMaxX()
    {
        return x + width - 1;
    }

    public final int getMaxY()
    {
        return y + height - 1;
    }

    public final boolean contains(int x, int y, int plane)
    {
        return plane == this.plane
                && x >= this.x && x <= getMaxX()
                && y >= this.y && y <= getMaxY();
    }

    public final boolean contains(WorldPoint point)
    {
        return point != null && contains(point.x(), point.y(), point.plane());
    }

    public final boolean contains(Locatable locatable)
    {
        return locatable != null && contains(locatable.getWorldLocation());
    }

    /**
     * Checking only the two opposite corners is enough because both areas are axis-aligned
     * rectangles; if both corners lie inside, every tile between them does too.
     */
    public final boolean contains(WorldArea area)
    {
        return area != null
                && area.plane == plane
                && contains(area.x, area.y, area.plane)
                && contains(area.getMaxX(), area.getMaxY(), area.plane);
    }

    /**
     * Two inclusive ranges overlap when each starts no later than the other ends, so areas that
     * only share an edge tile still count as overlapping.
     */
    public final boolean overlaps(WorldArea area)
    {
        return area != null
                && area.plane == plane
                && x <= area.getMaxX()
                && getMaxX() >= area.x
                && y <= area.getMaxY()
                && getMaxY() >= area.y;
    }

    /**
     * Integer division rounds toward the lower corner on even sizes: x=10 with width=4 gives 12,
     * not the midpoint 11.5.
     */
    public final WorldPoint getCentrePoint()
    {
        return new WorldPoint(x + (width / 2), y + (height / 2), plane);
    }

    /**
     * The upper bound of nextInt is exclusive, so the +1 lets the far edge be chosen.
     */
    public final WorldPoint getRandomPoint()
    {
        return new WorldPoint(
                ThreadLocalRandom.current().nextInt(x, getMaxX() + 1),
                ThreadLocalRandom.current().nextInt(y, getMaxY() + 1),
                plane);
    }

    /**
     * Points come column by column, each column running from low y to high y, and the returned
     * list is unmodifiable; a large area allocates width*height points at once.
     */
    public final List<WorldPoint> toWorldPointList()
    {
        List<WorldPoint> points = new ArrayList<>(width * height);
        for (int currentX = x; currentX <= getMaxX(); currentX++)
        {
            for (int currentY = y; currentY <= getMaxY(); currentY++)
            {
                points.add(new WorldPoint(currentX, currentY, plane));
            }
        }

        return List.copyOf(points);
    }

    @Override
    public final boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        return other instanceof WorldArea worldArea
                && x == worldArea.x
                && y == worldArea.y
                && width == worldArea.width
                && height == worldArea.height
                && plane == worldArea.plane;
    }

    @Override
    public final int hashCode()
    {
        return Objects.hash(x, y, width, height, plane);
    }

    @Override
    public final String toString()
    {
        return "WorldArea[x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + ", plane=" + plane + "]";
    }
}
