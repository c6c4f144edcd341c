/*
 * Wraps the NPCs in the game state for querying and builds item-on-NPC actions. Each query is
 * rebuilt from the current state together with the player's location, which the query needs for
 * nearest-first ordering.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.queries.NpcQuery;
import com.raldanor.api.wrappers.Item;
import com.raldanor.api.wrappers.Npc;
import com.raldanor.core.ActionResult;
import com.raldanor.core.ActionType;
import com.raldanor.core.BotAction;

import java.util.List;

import base.ScriptComponent;

public final class NPCs extends ScriptComponent {
    public NPCs(ScriptContext context) {
        super(context);
    }

    public NpcQuery query() {
        List<Npc> npcs = context.api().state().npcs().stream()
            .map(npc -> new Npc(context, npc))
            .toList();
        return new NpcQuery(npcs, context.api().state().location());
    }

    public Npc nearest(String... names) {
        return query().withName(names).nearestFirst();
    }

    public boolean hasLOS(Npc npc) {
        // Reports sight whenever the NPC's distance from the player is below Integer.MAX_VALUE; no
        // tiles between them are traced.
        return npc != null && npc.distanceTo(context.api().state().location()) < Integer.MAX_VALUE;
    }

    public long getNearbyPlayerCount(Npc npc) {
        return 0L;
    }

    public ActionResult itemOnNpc(Npc npc, Item item) {
        if (npc == null || item == null) {
            return ActionResult.rejected("NPC and item are required");
        }
        // Sends the NPC's index along with its id and name, plus the item's slot, id and name,
        // under a label like "Bones -> Guard".
        return context.submit(BotAction.builder(ActionType.ITEM_ON_NPC, item.getName() + " -> " + npc.getName())
            .attribute("itemSlot", item.getSlot())
            .attribute("itemId", item.getId())
            .attribute("itemName", item.getName())
            .attribute("npcIndex", npc.getIndex())
            .attribute("npcId", npc.getId())
            .attribute("npcName", npc.getName())
            .build());
    }
}
