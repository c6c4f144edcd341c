/*
 * Tile coordinate on a plane, with a tile distance measure.
 */
package com.raldanor.core;

public record WorldPoint(int x, int y, int plane)
{
	public static final WorldPoint ZERO = new WorldPoint(0, 0, 0);

	public int distanceTo(WorldPoint other)
	{
		if (other == null || plane != other.plane())
			return Integer.MAX_VALUE;
		// Larger axis gap: (0,0) to (3,5) gives 5. A null point or a different plane gives
		// MAX_VALUE.
		return Math.max(Math.abs(x - other.x()), Math.abs(y - other.y()));
	}
}
