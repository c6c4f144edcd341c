/*
 * Wraps a core player record plus optional hitpoint counts supplied by the caller, and submits
 * INTERACT_PLAYER actions through the script context. Health prefers the record's own percentage
 * and falls back to the supplied counts, with -1 marking either count as unknown.
 */
package com.raldanor.api.wrappers;

import com.raldanor.api.ScriptContext;
import com.raldanor.core.ActionResult;
import com.raldanor.core.ActionType;
import com.raldanor.core.BotAction;
import com.raldanor.core.GamePlayer;
import com.raldanor.core.WorldPoint;

import java.util.List;

public final class Player implements Interactable, Locatable {
    private final ScriptContext context;
    private final GamePlayer player;
    /**
     * Hitpoint counts are held here rather than read from the record, and -1 means unknown.
     */
    private final int hitpoints;
    private final int maxHitpoints;

    public Player(ScriptContext context, GamePlayer player) {
        // Leaves both counts at -1, so getHealthPercent depends only on the record's percentage.
        this(context, player, -1, -1);
    }

    public Player(ScriptContext context, GamePlayer player, int hitpoints, int maxHitpoints) {
        this.context = context;
        this.player = player;
        this.hitpoints = hitpoints;
        this.maxHitpoints = maxHitpoints;
    }

    public GamePlayer snapshot() { return player; }
    @Override public String getName() { return player.name(); }
    @Override public int getId() { return player.id(); }
    public int getIndex() { return player.index(); }
    public int getCombatLevel() { return player.combatLevel(); }
    public boolean isLocalPlayer() { return player.localPlayer(); }
    @Override public List<String> getActions() { return player.actions(); }
    public int getHitpoints() { return hitpoints; }
    public int getMaxHitpoints() { return maxHitpoints; }
    public int getHealthPercent() {
        // A non-negative record percentage wins. Otherwise the counts are used only when max is
        // positive and hitpoints non-negative, e.g. 37 of 99 gives round(37.37) = 37; anything
        // else returns 0 rather than -1.
        if (player.healthPercent() >= 0) {
            return player.healthPercent();
        }
        return maxHitpoints > 0 && hitpoints >= 0 ? (int) Math.round((hitpoints * 100.0) / maxHitpoints) : 0;
    }
    public int getAnimation() { return player.animation(); }
    public int getGraphicsId() { return player.graphicsId(); }
    /**
     * Same rule as Npc: only positive animation ids count as animating, while graphics id 0 counts
     * as present.
     */
    public boolean isAnimating() { return player.animation() > 0; }
    public boolean hasGraphics() { return player.graphicsId() >= 0; }
    @Override public WorldPoint getWorldLocation() { return player.location(); }

    @Override
    public ActionResult interact(String option) {
        BotAction.Builder builder = BotAction.builder(ActionType.INTERACT_PLAYER, getName())
                .attribute("option", option);
        // Same targeting as Npc: index and id are sent only when non-negative, and no coordinates
        // are included.
        if (getIndex() >= 0) {
            builder.attribute("index", getIndex());
        }
        if (getId() >= 0) {
            builder.attribute("id", getId());
        }
        return context.submit(builder.build());
    }
}
