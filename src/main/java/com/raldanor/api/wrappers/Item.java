/*
 * Wraps one inventory GameItem for a script: the getters pass its fields through, and interact
 * submits an INTERACT_ITEM action named after the item, carrying its slot, its id and the chosen
 * option, and returns whatever the context's submit gives back.
 */
package com.raldanor.api.wrappers;

import com.raldanor.api.ScriptContext;
import com.raldanor.core.ActionResult;
import com.raldanor.core.ActionType;
import com.raldanor.core.BotAction;
import com.raldanor.core.GameItem;

import java.util.List;

public final class Item implements Interactable {
    private final ScriptContext context;
    private final GameItem item;

    public Item(ScriptContext context, GameItem item) {
        this.context = context;
        this.item = item;
    }

    @Override public int getId() { return item.id(); }
    @Override public String getName() { return item.name(); }
    @Override public List<String> getActions() { return item.actions(); }
    public int getSlot() { return item.slot(); }
    public int getQuantity() { return item.quantity(); }

    @Override
    public ActionResult interact(String option) {
        // Slot and id are read from the wrapped item at call time.
        return context.submit(BotAction.builder(ActionType.INTERACT_ITEM, getName())
                .attribute("slot", getSlot())
                .attribute("id", getId())
                .attribute("option", option)
                .build());
    }
}
