/*
 * Builds a new WidgetQuery on each call from the state's current widgets, each wrapped with the
 * context, so a query reflects the state at the moment query() runs.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.queries.WidgetQuery;
import com.raldanor.api.wrappers.Widget;

import base.ScriptComponent;

public final class Widgets extends ScriptComponent {
    public Widgets(ScriptContext context) {
        super(context);
    }

    public WidgetQuery query() {
        return new WidgetQuery(context.api().state().widgets().stream()
                .map(widget -> new Widget(context, widget))
                .toList());
    }
}
