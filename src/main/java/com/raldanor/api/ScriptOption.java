/*
 * Defines a validated script option: a key, an optional list of allowed choices and an optional
 * default value. The compact constructor trims the key and choices and rejects bad input with
 * IllegalArgumentException, and the convenience constructors and factories all go through it.
 */
package com.raldanor.api;

import java.util.Arrays;
import java.util.List;

public record ScriptOption(String key, List<String> choices, String defaultValue) {

    public ScriptOption {
        String cleanKey = key == null ? "" : key.trim();
        List<String> cleanChoices = choices == null ? List.of() : choices.stream()
                .map(choice -> choice == null ? "" : choice.trim())
                .toList();
        // The key must be 1 to 120 letters, digits, dots, underscores or hyphens, and there may be
        // at most 64 choices. Each choice must be non-blank, at most 120 characters, and unique
        // after trimming, so "a" and " a" clash. The default itself is not trimmed and must equal
        // a cleaned choice exactly: with choices [" a "], the default " a " fails and "a" passes.
        boolean valid = cleanKey.matches("[A-Za-z0-9._-]{1,120}")
                && cleanChoices.size() <= 64
                && cleanChoices.stream().noneMatch(choice -> choice.isBlank() || choice.length() > 120)
                && cleanChoices.stream().distinct().count() == cleanChoices.size()
                && (defaultValue == null || defaultValue.length() <= 8192)
                && (defaultValue == null || cleanChoices.isEmpty() || cleanChoices.contains(defaultValue));
        if (!valid) {
            throw new IllegalArgumentException("Invalid script option");
        }
        // Only key and choices are replaced by their cleaned forms; defaultValue is stored exactly
        // as passed.
        key = cleanKey;
        choices = cleanChoices;
    }

    public ScriptOption(String key) {
        this(key, List.of(), null);
    }

    public ScriptOption(String key, List<String> choices) {
        this(key, choices, null);
    }

    public static ScriptOption text(String key) {
        return new ScriptOption(key);
    }

    public static ScriptOption text(String key, String defaultValue) {
        // A null default is rejected here because the canonical constructor would read null as "no
        // default".
        if (defaultValue == null) {
            throw new IllegalArgumentException("Script option default cannot be null");
        }
        return new ScriptOption(key, List.of(), defaultValue);
    }

    public static ScriptOption choice(String key, String... choices) {
        // A null varargs array becomes an empty list, which gives a free-text option rather than
        // an error.
        return new ScriptOption(key, choices == null ? List.of() : Arrays.asList(choices));
    }

    public boolean hasDefaultValue() {
        return defaultValue != null;
    }
}
