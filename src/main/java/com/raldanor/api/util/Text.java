/*
 * Normalizes strings and compares their normalized forms, singly or against a list.
 */
package com.raldanor.api.util;

import java.util.Locale;

/**
 * Text comparison used by queries and wrappers: tags and case are ignored, whitespace collapsed.
 */
public final class Text {
    private Text() {
    }

    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("<[^>]*>", "")
                .replace('\u00A0', ' ')
                .replaceAll("\\s+", " ")
                .trim()
                .toLowerCase(Locale.ROOT);
    }

    public static boolean equals(String first, String second) {
        return normalize(first).equals(normalize(second));
    }

    public static boolean equalsAny(String value, String... candidates) {
        // A null varargs array matches nothing, while a null element inside it normalizes to
        // empty.
        if (candidates == null) {
            return false;
        }
        for (String candidate : candidates) {
            if (equals(value, candidate)) {
                return true;
            }
        }
        return false;
    }
}
