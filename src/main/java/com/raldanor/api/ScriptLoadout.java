/*
 * Normalizes and validates a loadout declaration, with two factory methods that fix its type.
 */
package com.raldanor.api;

/** A named equipment or inventory loadout declared by a script. */
public record ScriptLoadout(
        String title,
        String configKey,
        Type type
) {
    /**
     * Null title or key become empty and both are trimmed before the checks, so a blank title, a
     * title over 80 characters, or a key outside 1 to 120 letters, digits, dots, underscores or
     * hyphens throws; a null type defaults to EQUIPMENT.
     */
    public ScriptLoadout {
        title = title == null ? "" : title.trim();
        configKey = configKey == null ? "" : configKey.trim();
        type = type == null ? Type.EQUIPMENT : type;
        if (title.isBlank()
                || title.length() > 80
                || !configKey.matches("[A-Za-z0-9._-]{1,120}")) {
            throw new IllegalArgumentException("Invalid script loadout");
        }
    }

    public static ScriptLoadout equipment(String title, String configKey) {
        return new ScriptLoadout(title, configKey, Type.EQUIPMENT);
    }

    public static ScriptLoadout inventory(String title, String configKey) {
        return new ScriptLoadout(title, configKey, Type.INVENTORY);
    }

    public enum Type {
        EQUIPMENT,
        INVENTORY
    }
}
