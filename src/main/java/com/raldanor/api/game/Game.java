/*
 * Exposes basic session facts from the context state, such as tick, connection, player name and
 * location, and builds a Player wrapper for the local player.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.wrappers.Player;
import com.raldanor.core.GamePlayer;
import com.raldanor.core.WorldPoint;

import base.ScriptComponent;

public final class Game extends ScriptComponent {
    public Game(ScriptContext context) {
        super(context);
    }

    public long getTick() {
        return context.api().state().tick();
    }

    public boolean isConnected() {
        return context.api().state().connected();
    }

    public String getPlayerName() {
        return context.api().state().playerName();
    }

    public Player getLocalPlayer() {
        // Prefers the entry flagged as local in the player list, otherwise builds one from the
        // player name and location. orElse builds that fallback even when a local entry is found.
        // Health values always come from the state, not from the GamePlayer.
        GamePlayer player = context.api().state().players().stream()
                .filter(GamePlayer::localPlayer)
                .findFirst()
                .orElse(GamePlayer.local(context.api().state().playerName(), context.api().state().location()));
        return new Player(
                context,
                player,
                context.api().state().hitpoints(),
                context.api().state().maxHitpoints()
        );
    }

    public WorldPoint getLocation() {
        return context.api().state().location();
    }
}
