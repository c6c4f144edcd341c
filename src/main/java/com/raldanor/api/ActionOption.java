/*
 * Maps five options, indexed 1 through 5, to display names, and supports looking up a constant by
 * its index.
 */
package com.raldanor.api;

public enum ActionOption {
    FIRST_OPTION(1, "First"),
    SECOND_OPTION(2, "Second"),
    THIRD_OPTION(3, "Third"),
    FOURTH_OPTION(4, "Fourth"),
    FIFTH_OPTION(5, "Fifth");

    private final int index;
    private final String actionName;

    ActionOption(int index, String actionName) {
        this.index = index;
        this.actionName = actionName;
    }

    public int index() {
        return index;
    }

    public String actionName() {
        return actionName;
    }

    /**
     * Scans the constants in declaration order; an index with no constant, such as 0 or 6, returns
     * null rather than throwing.
     */
    public static ActionOption fromIndex(int index) {
        for (ActionOption option : values()) {
            if (option.index == index) {
                return option;
            }
        }
        return null;
    }
}
