/*
 * Adds slot and minimum-quantity filters to the common Query operations for Item wrappers; it has
 * no origin, so it offers no distance ordering.
 */
package com.raldanor.api.queries;

import com.raldanor.api.wrappers.Item;

import java.util.Collection;

/**
 * Query for Item wrappers.
 */
public final class ItemQuery extends Query<Item, ItemQuery>
{
    public ItemQuery(Collection<Item> items)
    {
        super(items);
    }

    public final ItemQuery inSlot(int slot)
    {
        return filter(item -> item.getSlot() == slot);
    }

    public final ItemQuery quantityAtLeast(int quantity)
    {
        return filter(item -> item.getQuantity() >= quantity);
    }
}
