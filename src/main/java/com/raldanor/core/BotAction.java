/*
 * Immutable action request made of a type, a target string and string attributes. It is built
 * directly, with of when there are no attributes, or through a Builder that collects attributes
 * before build.
 */
package com.raldanor.core;

import java.util.LinkedHashMap;
import java.util.Map;

public record BotAction(ActionType type, String target, Map<String, String> attributes) {
    public BotAction {
        // Map.copyOf freezes the attributes and throws NullPointerException on a null map, key or
        // value, so later changes to the caller's map do not reach the action.
        attributes = Map.copyOf(attributes);
    }

    public static BotAction of(ActionType type, String target) {
        return new BotAction(type, target, Map.of());
    }

    public static Builder builder(ActionType type, String target) {
        return new Builder(type, target);
    }

    public static final class Builder {
        private final ActionType type;
        private final String target;
        private final Map<String, String> attributes = new LinkedHashMap<>();

        Builder(ActionType type, String target) {
            this.type = type;
            this.target = target;
        }

        /**
         * Values are stored as String.valueOf text, so null becomes "null" and 5 becomes "5";
         * repeating a name overwrites the earlier value.
         */
        public Builder attribute(String name, Object value) {
            attributes.put(name, String.valueOf(value));
            return this;
        }

        public BotAction build() {
            // Each build copies the current attributes, so the builder can keep being used without
            // changing actions already built.
            return new BotAction(type, target, attributes);
        }
    }
}
