/*
 * Wraps a core NPC record, exposing combat, health, animation and graphics state, and submits
 * INTERACT_NPC actions through the script context. The action identifies the NPC by index and id
 * only when each is non-negative, so negative values are treated as absent.
 */
package com.raldanor.api.wrappers;

import com.raldanor.api.ScriptContext;
import com.raldanor.core.ActionResult;
import com.raldanor.core.ActionType;
import com.raldanor.core.BotAction;
import com.raldanor.core.GameNpc;
import com.raldanor.core.WorldPoint;

import java.util.List;

public final class Npc implements Interactable, Locatable {
    private final ScriptContext context;
    private final GameNpc npc;

    public Npc(ScriptContext context, GameNpc npc) {
        this.context = context;
        this.npc = npc;
    }

    public GameNpc snapshot() { return npc; }
    @Override public int getId() { return npc.id(); }
    public int getIndex() { return npc.index(); }
    @Override public String getName() { return npc.name(); }
    @Override public List<String> getActions() { return npc.actions(); }
    public int getCombatLevel() { return npc.combatLevel(); }
    public int getHealthPercentage() { return npc.healthPercent(); }
    public int getAnimation() { return npc.animation(); }
    public int getGraphicsId() { return npc.graphicsId(); }
    /**
     * Only positive animation ids count as animating, so 0 and negatives read as idle; graphics
     * use >= 0, so graphics id 0 counts as present.
     */
    public boolean isAnimating() { return npc.animation() > 0; }
    public boolean hasGraphics() { return npc.graphicsId() >= 0; }
    public boolean isDead() { return npc.dead(); }
    public boolean isInteractingWithLocalPlayer() { return npc.interactingWithLocalPlayer(); }
    @Override public WorldPoint getWorldLocation() { return npc.location(); }

    @Override
    public ActionResult interact(String option) {
        BotAction.Builder builder = BotAction.builder(ActionType.INTERACT_NPC, getName())
                .attribute("option", option);
        // Unlike objects, no coordinates are sent, so the NPC is targeted by index and id alone;
        // if both are negative, only the option and name remain.
        if (getIndex() >= 0) {
            builder.attribute("index", getIndex());
        }
        if (getId() >= 0) {
            builder.attribute("id", getId());
        }
        return context.submit(builder.build());
    }

    @Override
    public String toString() {
        return "Npc[index=" + getIndex() + ", id=" + getId() + ", name=" + getName() + "]";
    }
}
