/*
 * Clicks action 1 on the first usable widget whose text contains "Last teleport", and returns a
 * rejected ActionResult when no such widget is found.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.wrappers.Widget;
import com.raldanor.core.ActionResult;

import base.ScriptComponent;

public final class Teleporter extends ScriptComponent {
    public Teleporter(ScriptContext context) {
        super(context);
    }

    public ActionResult lastTeleport() {
        Widget widget = context.api().widgets().query()
                .containsText("Last teleport")
                .usable()
                .first();
        if (widget == null) {
            return ActionResult.rejected("Last teleport widget not found");
        }
        return widget.interact(1);
    }
}
