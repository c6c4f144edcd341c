/*
 * Equips inventory items for a loadout. Names or numeric ids are resolved to inventory items, and
 * each found item is equipped with the first of Wield, Wear or Equip that it offers.
 * equip(String...) tries the candidates in order and stops at the first accepted result.
 */
package com.raldanor.api.game;

import com.raldanor.api.ScriptContext;
import com.raldanor.api.wrappers.Item;
import com.raldanor.core.ActionResult;

import java.util.Arrays;
import java.util.List;

import base.ScriptComponent;

public final class Equipment extends ScriptComponent {
    private static final List<String> EQUIP_ACTIONS = List.of("Wield", "Wear", "Equip");

    public Equipment(ScriptContext context) {
        super(context);
    }

    public ActionResult equip(String... itemNames) {
        // If nothing is accepted, the last attempt's rejection is returned, or "not found" when no
        // candidate was in the inventory. For example, with "Rune scimitar" found but rejected and
        // "1333" absent, the scimitar's rejection comes back.
        ActionResult fallback = ActionResult.rejected("Inventory item not found for equipment loadout");
        for (String itemName : itemNames) {
            Item item = findItem(itemName);
            if (item != null) {
                fallback = equip(item);
                if (fallback.accepted()) {
                    return fallback;
                }
            }
        }
        return fallback;
    }

    public ActionResult equip(Item item) {
        if (item == null) {
            return ActionResult.rejected("Equipment item is required");
        }
        // An item with an empty action list defaults to "Wear". Otherwise the first of Wield, Wear
        // and Equip that the item has is chosen, in that order.
        String action = item.getActions().isEmpty() ? "Wear" : EQUIP_ACTIONS.stream()
                .filter(item::hasAction)
                .findFirst()
                .orElse(null);
        if (action == null) {
            return ActionResult.rejected("No equipment action found for " + item.getName());
        }
        return item.interact(action);
    }

    public boolean hasLoadoutItem(String... itemNames) {
        return Arrays.stream(itemNames).anyMatch(name -> findItem(name) != null);
    }

    public int getPlayerWeaponType() {
        // This scans the inventory, not worn gear, and returns the id of the first item with an
        // equip action, or -1 if there is none.
        Item weapon = context.api().inventory().query()
                .filter(item -> item.hasAction("Wield") || item.hasAction("Wear") || item.hasAction("Equip"))
                .first();
        return weapon == null ? -1 : weapon.getId();
    }

    private Item findItem(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        String itemName = name.trim();
        try {
            // Any name that parses as an int, after trimming, is looked up by id, so " 1333 "
            // searches by id 1333; other text falls back to a lookup by name.
            return context.api().inventory().getItem(Integer.parseInt(itemName));
        } catch (NumberFormatException ignored) {
            return context.api().inventory().getItem(itemName);
        }
    }
}
