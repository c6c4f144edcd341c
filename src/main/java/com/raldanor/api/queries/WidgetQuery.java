/*
 * Narrows Widget wrappers by text, by component, group and child ids, by usability and by the item
 * each widget shows, using Query's shared chaining; none of these filters depend on distance.
 */
package com.raldanor.api.queries;

import com.raldanor.api.util.Text;
import com.raldanor.api.wrappers.Widget;

import java.util.Collection;

/**
 * Query for Widget wrappers.
 */
public final class WidgetQuery extends Query<Widget, WidgetQuery>
{
    public WidgetQuery(Collection<Widget> widgets)
    {
        super(widgets);
    }

    public final WidgetQuery withText(String... texts)
    {
        return filter(widget -> Text.equalsAny(widget.getText(), texts));
    }

    /**
     * The search text is normalized once before filtering, and each widget's text is normalized on
     * every check, so the substring test compares both in the same form.
     */
    public final WidgetQuery containsText(String text)
    {
        String normalized = Text.normalize(text);
        return filter(widget -> Text.normalize(widget.getText()).contains(normalized));
    }

    public final WidgetQuery withComponentId(int componentId)
    {
        return filter(widget -> widget.getId() == componentId);
    }

    public final WidgetQuery withGroupId(int groupId)
    {
        return filter(widget -> widget.getGroupId() == groupId);
    }

    public final WidgetQuery withChildId(int childId)
    {
        return filter(widget -> widget.getChildId() == childId);
    }

    public final WidgetQuery usable()
    {
        return filter(Widget::isUsable);
    }

    /**
     * An empty itemIds array keeps no widgets, since no allowed id can match.
     */
    public final WidgetQuery withItemId(int... itemIds)
    {
        return filter(widget -> {
            int itemId = widget.getItemId();
            for (int allowed : itemIds)
            {
                if (allowed == itemId)
                {
                    return true;
                }
            }

            return false;
        });
    }
}
