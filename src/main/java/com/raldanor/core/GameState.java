/*
 * Immutable snapshot of the game as the bot sees it on one tick: vitals, location, nearby players
 * and NPCs, inventory, equipment, scene contents, widgets, skills and varps. Every constructor
 * ends in the canonical one, whose compact body replaces null strings, points and lists with
 * defaults, freezes each list with List.copyOf and normalizes the skill and varp maps. Shorter
 * constructors fill the fields they lack with empty collections and derive the player list or
 * entity details from names. Changes go through the with-methods, each of which rebuilds the whole
 * record with one group of fields replaced, so the same normalization runs again on every update.
 */
package com.raldanor.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public record GameState(
        long tick,
        boolean connected,
        String playerName,
        int hitpoints,
        int maxHitpoints,
        WorldPoint location,
        List<GamePlayer> players,
        List<String> nearbyNpcs,
        List<String> inventory,
        List<GameNpc> npcs,
        List<GameItem> inventoryItems,
        List<GameItem> equipmentItems,
        List<GroundItem> groundItems,
        List<GameObject> gameObjects,
        List<GameTile> tiles,
        List<GameGraphicsObject> graphicsObjects,
        List<GameProjectile> projectiles,
        List<GameWidget> widgets,
        Map<String, Integer> boostedSkillLevels,
        Map<String, Integer> realSkillLevels,
        Map<String, Integer> skillExperiences,
        Map<String, Integer> varps
) {
    /**
     * playerName and location are defaulted first because the players fallback reads them.
     * List.copyOf rejects null elements, so any list holding a null entry throws
     * NullPointerException here.
     */
    public GameState {
        playerName = playerName == null ? "" : playerName;
        location = location == null ? WorldPoint.ZERO : location;
        // Only a null players list triggers the fallback, not an empty one. For example,
        // playerName "Ash" gives a single local GamePlayer named Ash at this snapshot's location,
        // while a blank name gives no players.
        players = List.copyOf(players == null ? playerDetailsFromLocal(playerName, location) : players);
        nearbyNpcs = List.copyOf(nearbyNpcs == null ? List.of() : nearbyNpcs);
        inventory = List.copyOf(inventory == null ? List.of() : inventory);
        npcs = List.copyOf(npcs == null ? List.of() : npcs);
        inventoryItems = List.copyOf(inventoryItems == null ? List.of() : inventoryItems);
        equipmentItems = List.copyOf(equipmentItems == null ? List.of() : equipmentItems);
        groundItems = List.copyOf(groundItems == null ? List.of() : groundItems);
        gameObjects = List.copyOf(gameObjects == null ? List.of() : gameObjects);
        tiles = List.copyOf(tiles == null ? List.of() : tiles);
        graphicsObjects = List.copyOf(graphicsObjects == null ? List.of() : graphicsObjects);
        projectiles = List.copyOf(projectiles == null ? List.of() : projectiles);
        widgets = List.copyOf(widgets == null ? List.of() : widgets);
        // Each level map gets a HITPOINTS entry from the hitpoints or maxHitpoints field only when
        // it lacks one, so a value already in the map wins over the field; experience falls back
        // to 0.
        boostedSkillLevels = skillMap(boostedSkillLevels, hitpoints);
        realSkillLevels = skillMap(realSkillLevels, maxHitpoints);
        skillExperiences = skillMap(skillExperiences, 0);
        // Varps get the same key cleanup as skills but no default entry.
        varps = valueMap(varps);
    }

    /**
     * Constructor for callers with vitals, name lists and NPC and item details: players come from
     * the local name, all other lists are empty, and both level maps start with just HITPOINTS.
     */
    public GameState(
            long tick,
            boolean connected,
            String playerName,
            int hitpoints,
            int maxHitpoints,
            WorldPoint location,
            List<String> nearbyNpcs,
            List<String> inventory,
            List<GameNpc> npcs,
            List<GameItem> inventoryItems
    ) {
        this(
                tick,
                connected,
                playerName,
                hitpoints,
                maxHitpoints,
                location,
                playerDetailsFromLocal(playerName, location),
                nearbyNpcs,
                inventory,
                npcs,
                inventoryItems,
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                Map.of("HITPOINTS", hitpoints),
                Map.of("HITPOINTS", maxHitpoints),
                Map.of(),
                Map.of()
        );
    }

    /**
     * Takes everything except tiles, graphics objects, projectiles, widgets and varps, which are
     * left empty.
     */
    public GameState(
            long tick,
            boolean connected,
            String playerName,
            int hitpoints,
            int maxHitpoints,
            WorldPoint location,
            List<GamePlayer> players,
            List<String> nearbyNpcs,
            List<String> inventory,
            List<GameNpc> npcs,
            List<GameItem> inventoryItems,
            List<GameItem> equipmentItems,
            List<GroundItem> groundItems,
            List<GameObject> gameObjects,
            Map<String, Integer> boostedSkillLevels,
            Map<String, Integer> realSkillLevels,
            Map<String, Integer> skillExperiences
    ) {
        this(
                tick,
                connected,
                playerName,
                hitpoints,
                maxHitpoints,
                location,
                players,
                nearbyNpcs,
                inventory,
                npcs,
                inventoryItems,
                equipmentItems,
                groundItems,
                gameObjects,
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                boostedSkillLevels,
                realSkillLevels,
                skillExperiences,
                Map.of()
        );
    }

    /**
     * Same shape as the name-list constructor but with an explicit players list; a null list still
     * falls back to the local player in the canonical body.
     */
    public GameState(
            long tick,
            boolean connected,
            String playerName,
            int hitpoints,
            int maxHitpoints,
            WorldPoint location,
            List<GamePlayer> players,
            List<String> nearbyNpcs,
            List<String> inventory,
            List<GameNpc> npcs,
            List<GameItem> inventoryItems
    ) {
        this(
                tick,
                connected,
                playerName,
                hitpoints,
                maxHitpoints,
                location,
                players,
                nearbyNpcs,
                inventory,
                npcs,
                inventoryItems,
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                Map.of("HITPOINTS", hitpoints),
                Map.of("HITPOINTS", maxHitpoints),
                Map.of(),
                Map.of()
        );
    }

    /**
     * Takes skill maps while deriving players from the local name; equipment, scene and widget
     * lists are empty.
     */
    public GameState(
            long tick,
            boolean connected,
            String playerName,
            int hitpoints,
            int maxHitpoints,
            WorldPoint location,
            List<String> nearbyNpcs,
            List<String> inventory,
            List<GameNpc> npcs,
            List<GameItem> inventoryItems,
            Map<String, Integer> boostedSkillLevels,
            Map<String, Integer> realSkillLevels,
            Map<String, Integer> skillExperiences
    ) {
        this(
                tick,
                connected,
                playerName,
                hitpoints,
                maxHitpoints,
                location,
                playerDetailsFromLocal(playerName, location),
                nearbyNpcs,
                inventory,
                npcs,
                inventoryItems,
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                boostedSkillLevels,
                realSkillLevels,
                skillExperiences,
                Map.of()
        );
    }

    /**
     * Takes players, ground items, objects and skill maps; equipment is set to an empty list
     * rather than passed through, as are tiles, graphics objects, projectiles, widgets and varps.
     */
    public GameState(
            long tick,
            boolean connected,
            String playerName,
            int hitpoints,
            int maxHitpoints,
            WorldPoint location,
            List<GamePlayer> players,
            List<String> nearbyNpcs,
            List<String> inventory,
            List<GameNpc> npcs,
            List<GameItem> inventoryItems,
            List<GroundItem> groundItems,
            List<GameObject> gameObjects,
            Map<String, Integer> boostedSkillLevels,
            Map<String, Integer> realSkillLevels,
            Map<String, Integer> skillExperiences
    ) {
        this(
                tick,
                connected,
                playerName,
                hitpoints,
                maxHitpoints,
                location,
                players,
                nearbyNpcs,
                inventory,
                npcs,
                inventoryItems,
                List.of(),
                groundItems,
                gameObjects,
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                boostedSkillLevels,
                realSkillLevels,
                skillExperiences,
                Map.of()
        );
    }

    /**
     * Builds entity details from plain names, so nearbyNpcs and inventory must not be null: their
     * sizes are read before the canonical body's null defaults apply. Each NPC name becomes a
     * placeholder GameNpc at the player's own location, indexed by its position. Each item name
     * becomes a placeholder GameItem in the slot of the same number. For example, inventory
     * ["Logs", "Tinderbox"] gives items in slots 0 and 1, each with id -1 and quantity 1.
     */
    public GameState(
            long tick,
            boolean connected,
            String playerName,
            int hitpoints,
            int maxHitpoints,
            WorldPoint location,
            List<String> nearbyNpcs,
            List<String> inventory
    ) {
        this(
                tick,
                connected,
                playerName,
                hitpoints,
                maxHitpoints,
                location,
                playerDetailsFromLocal(playerName, location),
                nearbyNpcs,
                inventory,
                npcDetailsFromNames(nearbyNpcs, location),
                itemDetailsFromNames(inventory)
        );
    }

    /**
     * Disconnected placeholder at tick 0; the blank name means no players, and both level maps
     * hold only HITPOINTS with value 0.
     */
    public static GameState empty() {
        return new GameState(0, false, "", 0, 0, WorldPoint.ZERO, List.of(), List.of());
    }

    /**
     * Every with-method passes the other fields through unchanged, and the canonical body copies
     * and normalizes them again.
     */
    public GameState withTick(long tick) {
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, tiles, graphicsObjects,
                projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    public GameState withConnected(boolean connected) {
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, tiles, graphicsObjects,
                projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    /**
     * A null map becomes a map holding only HITPOINTS; a new boosted or real map lacking HITPOINTS
     * takes it from the current hitpoints or maxHitpoints field.
     */
    public GameState withSkills(Map<String, Integer> boostedSkillLevels,
                                Map<String, Integer> realSkillLevels,
                                Map<String, Integer> skillExperiences) {
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, tiles, graphicsObjects,
                projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    /**
     * Only the two int fields change. The skill maps already carry a HITPOINTS key from
     * construction, and skillMap fills that key only when it is absent, so their HITPOINTS values
     * stay as they were.
     */
    public GameState withVitals(int hitpoints, int maxHitpoints) {
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, tiles, graphicsObjects,
                projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    public GameState withLocalPlayer(GamePlayer localPlayer) {
        // A null player leaves the state as it is.
        if (localPlayer == null) {
            return this;
        }

        // A blank name or a location equal to WorldPoint.ZERO counts as unknown and keeps the
        // current value, so a player reported exactly at ZERO never moves the snapshot there. The
        // players list is passed through untouched, so its entries are not rebuilt from the new
        // name.
        String nextPlayerName = localPlayer.name().isBlank() ? playerName : localPlayer.name();
        WorldPoint nextLocation = WorldPoint.ZERO.equals(localPlayer.location()) ? location : localPlayer.location();
        return new GameState(tick, connected, nextPlayerName, hitpoints, maxHitpoints, nextLocation, players,
                nearbyNpcs, inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, tiles,
                graphicsObjects, projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    /**
     * Replaces ground items and objects together; null for either becomes an empty list in the
     * canonical body.
     */
    public GameState withScene(List<GroundItem> groundItems, List<GameObject> gameObjects) {
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, tiles, graphicsObjects,
                projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    /**
     * Passing null rebuilds the list as the local player from the name and location; an empty list
     * leaves no players.
     */
    public GameState withPlayers(List<GamePlayer> players) {
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, tiles, graphicsObjects,
                projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    public GameState withNpcs(List<GameNpc> nextNpcs) {
        // The list is copied once, so the names and the details come from the same elements, and
        // nearbyNpcs is then rebuilt from them to stay in step. Blank names are left out, so
        // nearbyNpcs can be shorter than npcs and their positions need not line up.
        List<GameNpc> copiedNpcs = List.copyOf(nextNpcs == null ? List.of() : nextNpcs);
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players,
                npcNames(copiedNpcs), inventory, copiedNpcs, inventoryItems, equipmentItems, groundItems, gameObjects,
                tiles, graphicsObjects, projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    public GameState withInventoryItems(List<GameItem> nextInventoryItems) {
        // Same pattern as withNpcs: inventory names are regenerated from the items, skipping blank
        // names. For example, items named Coins, "" and Rune give inventory [Coins, Rune], while
        // inventoryItems keeps all three.
        List<GameItem> copiedItems = List.copyOf(nextInventoryItems == null ? List.of() : nextInventoryItems);
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                itemNames(copiedItems), npcs, copiedItems, equipmentItems, groundItems, gameObjects, tiles, graphicsObjects,
                projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    public GameState withEquipmentItems(List<GameItem> nextEquipmentItems) {
        // Equipment has no name list to keep in step, so only the details are replaced.
        List<GameItem> copiedItems = List.copyOf(nextEquipmentItems == null ? List.of() : nextEquipmentItems);
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, copiedItems, groundItems, gameObjects, tiles, graphicsObjects,
                projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    /**
     * Tiles, graphics objects, projectiles and widgets each have a method that replaces one list;
     * null becomes an empty list in the canonical body.
     */
    public GameState withTiles(List<GameTile> nextTiles) {
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, nextTiles, graphicsObjects,
                projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    public GameState withGraphicsObjects(List<GameGraphicsObject> nextGraphicsObjects) {
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, tiles, nextGraphicsObjects,
                projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    public GameState withProjectiles(List<GameProjectile> nextProjectiles) {
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, tiles, graphicsObjects,
                nextProjectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    public GameState withWidgets(List<GameWidget> nextWidgets) {
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, tiles, graphicsObjects,
                projectiles, nextWidgets, boostedSkillLevels, realSkillLevels, skillExperiences, varps);
    }

    /**
     * Keys in the new map are trimmed and upper-cased by valueMap; a null map leaves no varps.
     */
    public GameState withVarps(Map<String, Integer> nextVarps) {
        return new GameState(tick, connected, playerName, hitpoints, maxHitpoints, location, players, nearbyNpcs,
                inventory, npcs, inventoryItems, equipmentItems, groundItems, gameObjects, tiles, graphicsObjects,
                projectiles, widgets, boostedSkillLevels, realSkillLevels, skillExperiences, nextVarps);
    }

    /**
     * Builds an immutable copy of a skill map: entries with a null key or value are dropped, and
     * keys are trimmed and upper-cased with Locale.ROOT. Keys that collide after cleanup keep the
     * value met last in the source's iteration order. For example, {" attack ": 40, "Hitpoints":
     * null} with hitpoints -3 gives ATTACK 40 and HITPOINTS 0, because the null entry is dropped
     * before the default applies.
     */
    private static Map<String, Integer> skillMap(Map<String, Integer> levels, int hitpoints) {
        Map<String, Integer> normalized = new LinkedHashMap<>();
        if (levels != null) {
            for (Map.Entry<String, Integer> entry : levels.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    normalized.put(entry.getKey().trim().toUpperCase(Locale.ROOT), entry.getValue());
                }
            }
        }
        // Only this fallback is clamped to at least 0; a negative value already in the map is
        // kept.
        normalized.putIfAbsent("HITPOINTS", Math.max(0, hitpoints));
        return Map.copyOf(normalized);
    }

    /**
     * Same cleanup as skillMap but without a default entry; a null or empty input gives an empty
     * immutable map.
     */
    private static Map<String, Integer> valueMap(Map<String, Integer> values) {
        Map<String, Integer> normalized = new LinkedHashMap<>();
        if (values != null) {
            for (Map.Entry<String, Integer> entry : values.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    normalized.put(entry.getKey().trim().toUpperCase(Locale.ROOT), entry.getValue());
                }
            }
        }
        return Map.copyOf(normalized);
    }

    /**
     * Collects non-blank NPC names in list order and keeps duplicates, so two NPCs named Goblin
     * give Goblin twice.
     */
    private static List<String> npcNames(List<GameNpc> npcs) {
        List<String> names = new ArrayList<>();
        for (GameNpc npc : npcs) {
            if (npc != null && !npc.name().isBlank()) {
                names.add(npc.name());
            }
        }
        return names;
    }

    /**
     * Collects non-blank item names in list order, keeping duplicates.
     */
    private static List<String> itemNames(List<GameItem> items) {
        List<String> names = new ArrayList<>();
        for (GameItem item : items) {
            if (item != null && !item.name().isBlank()) {
                names.add(item.name());
            }
        }
        return names;
    }

    /**
     * Turns each name into a placeholder NPC whose index is its position in the list and whose
     * location is the one given.
     */
    private static List<GameNpc> npcDetailsFromNames(List<String> names, WorldPoint location) {
        List<GameNpc> npcs = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            npcs.add(GameNpc.named(names.get(i), i, location));
        }
        return npcs;
    }

    /**
     * A null or blank name yields no players; otherwise the result is a single local player at the
     * given location.
     */
    private static List<GamePlayer> playerDetailsFromLocal(String name, WorldPoint location) {
        if (name == null || name.isBlank()) {
            return List.of();
        }
        return List.of(GamePlayer.local(name, location));
    }

    /**
     * Each name becomes a placeholder item in the slot that matches its list position.
     */
    private static List<GameItem> itemDetailsFromNames(List<String> names) {
        List<GameItem> items = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            items.add(GameItem.named(names.get(i), i));
        }
        return items;
    }
}
