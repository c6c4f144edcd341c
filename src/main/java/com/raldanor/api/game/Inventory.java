/*
 * Reads the player's inventory and turns item actions into submitted bot actions. Each query call
 * rebuilds Item wrappers from the current game state, so every lookup, count and action sees a
 * fresh snapshot rather than cached data. Name and id lookups feed the count, find and interact
 * helpers, and the eat, wear, use and drop methods try their arguments in order. Item combinations
 * are packed as ITEM_ON_ITEM or ITEM_ON_OBJECT actions that carry slot, id and name attributes,
 * while item-on-NPC work is handed to the NPC component.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.queries.ItemQuery;
import com.raldanor.api.wrappers.GameObject;
import com.raldanor.api.wrappers.Item;
import com.raldanor.api.wrappers.Npc;
import com.raldanor.core.ActionResult;
import com.raldanor.core.ActionType;
import com.raldanor.core.BotAction;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import base.ScriptComponent;

public final class Inventory extends ScriptComponent {
    /**
     * Fixed slot count from which free slots are derived; no size is read from the game here.
     */
    public static final int CAPACITY = 28;

    public Inventory(ScriptContext context) {
        super(context);
    }

    /**
     * Builds a new ItemQuery from the state's inventory list on every call, so a caller that holds
     * the result keeps a snapshot that will not update.
     */
    public ItemQuery query() {
        List<Item> items = context.api().state().inventoryItems().stream()
            .map(item -> new Item(context, item))
            .toList();
        return new ItemQuery(items);
    }

    public boolean contains(String... names) {
        return query().withName(names).exists();
    }

    public boolean contains(int... ids) {
        return query().withId(ids).exists();
    }

    public boolean contains(Predicate<? super Item> predicate) {
        // A null predicate yields false instead of reaching the filter.
        return predicate != null && query().filter(predicate).exists();
    }

    public boolean containsAll(String... names) {
        // Runs one fresh query per name and requires each one to match. An empty argument list
        // returns true, because allMatch on an empty stream is true.
        return Arrays.stream(names).allMatch(name -> query().withName(name).exists());
    }

    public boolean containsAll(int... ids) {
        return Arrays.stream(ids).allMatch(id -> query().withId(id).exists());
    }

    public int getCount(String... names) {
        // Sums quantities over all matching stacks, so slots holding 5 and 100 give 105. No match
        // gives 0.
        return query().withName(names).stream().mapToInt(Item::getQuantity).sum();
    }

    public int getCount(int... ids) {
        return query().withId(ids).stream().mapToInt(Item::getQuantity).sum();
    }

    public Item getItem(String... names) {
        return query().withName(names).first();
    }

    public Item getItem(int... ids) {
        return query().withId(ids).first();
    }

    public int size() {
        return query().count();
    }

    public int getEmptySlots() {
        // Clamped at zero so an item count above CAPACITY never reports a negative number. With 20
        // items this gives 8.
        return Math.max(0, CAPACITY - size());
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean isFull() {
        return getEmptySlots() == 0;
    }

    /**
     * Looks up the first matching item and returns a rejection naming it when none is found, so
     * callers never receive null.
     */
    public ActionResult interact(String name, String action) {
        Item item = getItem(name);
        if (item == null) {
            return ActionResult.rejected("Inventory item not found: " + name);
        }
        return item.interact(action);
    }

    public ActionResult interact(int id, String action) {
        Item item = getItem(id);
        if (item == null) {
            return ActionResult.rejected("Inventory item not found: " + id);
        }
        return item.interact(action);
    }

    public ActionResult eat(String... names) {
        // Tries the names in the order given and acts on the first one found, so the first
        // argument is the preferred choice.
        return interactFirstByName("Eat", names);
    }

    public ActionResult wear(String... names) {
        return interactFirstByName("Wear", names);
    }

    public ActionResult wear(int... ids) {
        return interactFirstById("Wear", ids);
    }

    public ActionResult use(String... names) {
        return interactFirstByName("Use", names);
    }

    public ActionResult use(int... ids) {
        return interactFirstById("Use", ids);
    }

    public ActionResult drop(String... names) {
        return interactFirstByName("Drop", names);
    }

    public ActionResult drop(int... ids) {
        return interactFirstById("Drop", ids);
    }

    public ActionResult dropAll(String... names) {
        // Starts as accepted so an empty match counts as success. The loop stops at the first
        // rejected drop and returns that result, leaving later items in place; otherwise the last
        // drop's result is returned.
        ActionResult last = ActionResult.accepted("No inventory items matched dropAll");
        for (Item item : query().withName(names).list()) {
            last = item.interact("Drop");
            if (!last.accepted()) {
                return last;
            }
        }
        return last;
    }

    public ActionResult dropAll(int... ids) {
        ActionResult last = ActionResult.accepted("No inventory items matched dropAll");
        for (Item item : query().withId(ids).list()) {
            last = item.interact("Drop");
            if (!last.accepted()) {
                return last;
            }
        }
        return last;
    }

    public ActionResult dropAllExcept(String... names) {
        ActionResult last = ActionResult.accepted("No inventory items matched dropAllExcept");
        // withoutName selects the items that do not carry the given names, and each of those is
        // dropped in turn.
        for (Item item : query().withoutName(names).list()) {
            last = item.interact("Drop");
            if (!last.accepted()) {
                return last;
            }
        }
        return last;
    }

    public ActionResult dropAllExcept(int... ids) {
        ActionResult last = ActionResult.accepted("No inventory items matched dropAllExcept");
        for (Item item : query().withoutId(ids).list()) {
            last = item.interact("Drop");
            if (!last.accepted()) {
                return last;
            }
        }
        return last;
    }

    /**
     * Both items are required. The label reads like "Knife -> Logs", and the attributes carry each
     * item's slot, id and name.
     */
    public ActionResult itemOnItem(Item primary, Item secondary) {
        if (primary == null || secondary == null) {
            return ActionResult.rejected("Primary and secondary item are required");
        }
        return context.submit(BotAction.builder(ActionType.ITEM_ON_ITEM, primary.getName() + " -> " + secondary.getName())
            .attribute("primarySlot", primary.getSlot())
            .attribute("primaryId", primary.getId())
            .attribute("primaryName", primary.getName())
            .attribute("secondarySlot", secondary.getSlot())
            .attribute("secondaryId", secondary.getId())
            .attribute("secondaryName", secondary.getName())
            .build());
    }

    /**
     * Delegates to the NPC component with the arguments swapped, so that component's null checks
     * and action format apply.
     */
    public ActionResult itemOnNpc(Item item, Npc npc) {
        return context.api().npcs().itemOnNpc(npc, item);
    }

    public ActionResult itemOnObject(Item item, GameObject object) {
        // Besides the item's slot, id and name, the action sends the object's id, name and world
        // x, y and plane, so the target tile is identified.
        if (item == null || object == null) {
            return ActionResult.rejected("Item and object are required");
        }
        return context.submit(BotAction.builder(ActionType.ITEM_ON_OBJECT, item.getName() + " -> " + object.getName())
            .attribute("itemSlot", item.getSlot())
            .attribute("itemId", item.getId())
            .attribute("itemName", item.getName())
            .attribute("objectId", object.getId())
            .attribute("objectName", object.getName())
            .attribute("x", object.getWorldX())
            .attribute("y", object.getWorldY())
            .attribute("plane", object.getPlane())
            .build());
    }

    /**
     * Walks the names in order with one fresh lookup per name, and on a full miss lists every name
     * in the rejection. interactFirstById does the same with ids, formatted by Arrays.toString as
     * in [1, 2].
     */
    private ActionResult interactFirstByName(String action, String... names) {
        for (String name : names) {
            Item item = getItem(name);
            if (item != null) {
                return item.interact(action);
            }
        }
        return ActionResult.rejected("Inventory item not found for " + action + ": " + String.join(", ", names));
    }

    private ActionResult interactFirstById(String action, int... ids) {
        for (int id : ids) {
            Item item = getItem(id);
            if (item != null) {
                return item.interact(action);
            }
        }
        return ActionResult.rejected("Inventory item not found for " + action + ": " + Arrays.toString(ids));
    }
}
