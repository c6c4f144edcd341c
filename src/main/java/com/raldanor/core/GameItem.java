/*
 * Item snapshot whose constructor turns a null name into blank text, clamps quantity and price at
 * 0, and freezes the actions list.
 */
package com.raldanor.core;

import java.util.List;

public record GameItem(int slot, int id, String name, int quantity, int price, List<String> actions) {
    public GameItem {
        name = name == null ? "" : name;
        quantity = Math.max(quantity, 0);
        price = Math.max(price, 0);
        actions = List.copyOf(actions == null ? List.of() : actions);
    }

    public GameItem(int slot, int id, String name, int quantity, List<String> actions) {
        // Omitting the price sets it to 0.
        this(slot, id, name, quantity, 0, actions);
    }

    public static GameItem named(String name, int slot) {
        // Placeholder built from a bare name: id -1, quantity 1, price 0 and no actions.
        return new GameItem(slot, -1, name, 1, 0, List.of());
    }
}
