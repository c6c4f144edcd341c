/*
 * Lists the debugger overlay kinds and their display labels, and says which of them draw an
 * overlay. It also groups them into object and scene sets. Overlay names sent over the wire are
 * loosely normalized and matched to a constant, with a few aliases accepted.
 */
package com.raldanor.core.debug;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public enum DebugOverlayType
{
	PLAYERS("Players"),
	NPCS("NPCs"),
	GROUND_ITEMS("Ground Items"),
	GROUND_OBJECTS("Ground Objects"),
	GAME_OBJECTS("Game Objects"),
	GRAPHICS_OBJECTS("Graphics Objects"),
	WALLS("Walls"),
	DECORATIONS("Decorations"),
	PROJECTILES("Projectiles"),
	LOCATION("Location"),
	ZONE_BORDERS("Zone Borders"),
	MAP_SQUARES("Map Squares"),
	LOADING_LINES("Loading Lines"),
	VALID_MOVEMENT("Valid Movement"),
	MOVEMENT_FLAGS("Movement Flags"),
	LINE_OF_SIGHT("Line Of Sight"),
	CAMERA_POSITION("Camera Position"),
	WORLD_MAP_LOCATION("World Map Location"),
	TILE_LOCATION("Tile Location"),
	INTERACTING("Interacting"),
	EXAMINE("Examine"),
	DETACHED_CAMERA("Detached Camera"),
	WIDGET_INSPECTOR("Widget Inspector"),
	VAR_INSPECTOR("Var Inspector"),
	SOUND_EFFECTS("Sound Effects"),
	SCRIPT_INSPECTOR("Script Inspector"),
	INVENTORY_INSPECTOR("Inventory Inspector"),
	EQUIPMENT_INSPECTOR("Equipment Inspector"),
	TILE_FLAGS("Tile Flags"),
	SHELL("Shell"),
	MENUS("Menus"),
	UI_DEFAULTS_INSPECTOR("Swing Defaults"),
	WORLD_ENTITIES("World Entities");

	private final String displayName;

	DebugOverlayType(String displayName)
	{
		this.displayName = displayName;
	}

	public String displayName()
	{
		return displayName;
	}

	/** Whether this type has an overlay to render. */
	public boolean isRenderable()
	{
		// Only these five return false. Any other constant, including a new one, falls to default
		// and counts as renderable.
		switch (this)
		{
			case DETACHED_CAMERA:
			case SOUND_EFFECTS:
			case SCRIPT_INSPECTOR:
			case SHELL:
			case UI_DEFAULTS_INSPECTOR:
				return false;
			default:
				return true;
		}
	}

	public static Set<DebugOverlayType> objectTypes()
	{
		// Each call builds a new mutable EnumSet, so a caller can change its copy without
		// affecting others.
		return EnumSet.of(GROUND_OBJECTS, GAME_OBJECTS, WALLS, DECORATIONS);
	}

	public static Set<DebugOverlayType> sceneTypes()
	{
		// The scene set holds all four object types plus ground items and tile-level overlays.
		return EnumSet.of(GROUND_ITEMS, GROUND_OBJECTS, GAME_OBJECTS, WALLS, DECORATIONS,
			ZONE_BORDERS, MAP_SQUARES, LOADING_LINES, TILE_LOCATION, TILE_FLAGS, MOVEMENT_FLAGS,
			VALID_MOVEMENT, LINE_OF_SIGHT);
	}

	public static DebugOverlayType fromWireName(String value)
	{
		if (value == null || value.isBlank())
			throw new IllegalArgumentException("Debugger overlay name is blank.");
		// " ground-items " and "Ground Items" both become GROUND_ITEMS.
		String normalized = value.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT);
		// Aliases are checked before valueOf because they are not constant names. "item" maps to
		// INVENTORY_INSPECTOR, not GROUND_ITEMS.
		if (normalized.equals("OBJECT") || normalized.equals("OBJECTS"))
			return GAME_OBJECTS;
		if (normalized.equals("NPC"))
			return NPCS;
		if (normalized.equals("ITEM") || normalized.equals("ITEMS") || normalized.equals("INVENTORY_ITEMS"))
			return INVENTORY_INSPECTOR;
		if (normalized.equals("EQUIPMENT") || normalized.equals("EQUIPMENT_ITEMS"))
			return EQUIPMENT_INSPECTOR;
		// Any other unknown name makes valueOf throw IllegalArgumentException, the same exception
		// used for blank input.
		return DebugOverlayType.valueOf(normalized);
	}
}
