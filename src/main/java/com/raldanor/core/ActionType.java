/*
 * Kinds of request a BotAction can carry, covering movement, interactions with NPCs, players,
 * objects, items and widgets, spells, prayers, keyboard input, overlays and stopping.
 */
package com.raldanor.core;

public enum ActionType {
    MOVE_TO,
    INTERACT_NPC,
    INTERACT_PLAYER,
    INTERACT_OBJECT,
    INTERACT_GROUND_ITEM,
    INTERACT_ITEM,
    INTERACT_WIDGET,
    ITEM_ON_ITEM,
    ITEM_ON_NPC,
    ITEM_ON_OBJECT,
    USE_ITEM,
    CAST_SPELL,
    TOGGLE_PRAYER,
    KEYBOARD,
    DEBUG_OVERLAY,
    SCRIPT_PAINT,
    TRACKER,
    BANK_WITHDRAW_X,
    MENU_ACTION,
    STOP
}
