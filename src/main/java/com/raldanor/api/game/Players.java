/*
 * Builds player query results from the game state and measures distance from the player's current
 * location.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.queries.PlayerQuery;
import com.raldanor.api.wrappers.Player;
import com.raldanor.core.GamePlayer;
import com.raldanor.core.WorldPoint;

import java.util.ArrayList;
import java.util.List;

import base.ScriptComponent;

public final class Players extends ScriptComponent {
    public Players(ScriptContext context) {
        super(context);
    }

    public Player getLocal() {
        return context.api().game().getLocalPlayer();
    }

    public PlayerQuery query() {
        List<GamePlayer> players = context.api().state().players();
        // An empty player list short-circuits to an empty query.
        if (players.isEmpty()) {
            return new PlayerQuery(List.of(), context.api().state().location());
        }
        List<Player> facades = new ArrayList<>(players.size());
        for (var player : players) {
            // Only the local player's facade is given the state's hitpoints and max hitpoints;
            // every other player uses the shorter constructor.
            if (player.localPlayer()) {
                facades.add(new Player(context, player,
                    context.api().state().hitpoints(), context.api().state().maxHitpoints()));
            } else {
                facades.add(new Player(context, player));
            }
        }
        return new PlayerQuery(facades, context.api().state().location());
    }

    public double distanceTo(WorldPoint point) {
        int distance = context.api().state().location().distanceTo(point);
        // An Integer.MAX_VALUE distance becomes positive infinity, so callers can compare it as a
        // double.
        return distance == Integer.MAX_VALUE ? Double.POSITIVE_INFINITY : distance;
    }
}
