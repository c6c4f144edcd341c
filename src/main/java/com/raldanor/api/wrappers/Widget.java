/*
 * Wraps a core interface widget and overrides all three interact forms, so each one ends in a
 * single INTERACT_WIDGET action carrying a numeric option index plus option text. Unlike the world
 * wrappers, the widget is addressed by widget, group, child and index ids and by item fields
 * rather than by coordinates.
 */
package com.raldanor.api.wrappers;

import com.raldanor.api.ActionOption;
import com.raldanor.api.ScriptContext;
import com.raldanor.core.ActionResult;
import com.raldanor.core.ActionType;
import com.raldanor.core.BotAction;
import com.raldanor.core.GameWidget;

import java.util.List;

public final class Widget implements Interactable {
    private final ScriptContext context;
    private final GameWidget widget;

    public Widget(ScriptContext context, GameWidget widget) {
        this.context = context;
        this.widget = widget;
    }

    public GameWidget snapshot() { return widget; }
    @Override public int getId() { return widget.id(); }
    public int getGroupId() { return widget.groupId(); }
    public int getChildId() { return widget.childId(); }
    public int getIndex() { return widget.index(); }
    public int getType() { return widget.type(); }
    /**
     * Falls back to the text when the name is blank, so a widget with an empty name and the text
     * "Continue" is named "Continue".
     */
    @Override public String getName() { return widget.name().isBlank() ? widget.text() : widget.name(); }
    public String getText() { return widget.text(); }
    public boolean isVisible() { return widget.visible(); }
    public boolean isHidden() { return widget.hidden(); }
    /**
     * Both flags are read from the record, and the widget is usable only when it is visible and
     * not hidden.
     */
    public boolean isUsable() { return isVisible() && !isHidden(); }
    public int getItemId() { return widget.itemId(); }
    public int getItemQuantity() { return widget.itemQuantity(); }
    @Override public List<String> getActions() { return widget.actions(); }

    @Override
    public ActionResult interact(String option) {
        // The text is mapped to its 1-based position in getActions; when absent (-1), index 1 is
        // sent, e.g. "Drop" on actions ["Use", "Eat"] submits option 1 with optionText "Drop".
        int optionIndex = getOptionIndex(option);
        return submitInteraction(optionIndex <= 0 ? 1 : optionIndex, option);
    }

    @Override
    public ActionResult interact(ActionOption option) {
        if (option == null) {
            return ActionResult.rejected("Action option is required for " + getName());
        }
        return submitInteraction(option.index(), option.actionName());
    }

    @Override
    public ActionResult interact(int index) {
        // The index is not mapped through ActionOption; the text is built as "Op" plus the index,
        // e.g. 3 gives "Op3".
        return submitInteraction(index, "Op" + index);
    }

    /**
     * Every interaction path ends here: option carries the number, and optionText carries the
     * label that accompanies it.
     */
    private ActionResult submitInteraction(int optionIndex, String optionText) {
        return context.submit(BotAction.builder(ActionType.INTERACT_WIDGET, getName())
                .attribute("widgetId", getId())
                .attribute("groupId", getGroupId())
                .attribute("childId", getChildId())
                .attribute("index", getIndex())
                .attribute("option", optionIndex)
                .attribute("optionText", optionText)
                .attribute("itemId", getItemId())
                .attribute("itemQuantity", getItemQuantity())
                .build());
    }
}
