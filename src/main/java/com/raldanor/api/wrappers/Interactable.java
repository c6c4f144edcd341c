/*
 * Adds interaction to Entity: implementers supply interact(String), and the defaults route
 * ActionOption constants and numeric indexes to it through ActionOption. A null option, or an
 * index with no mapping, yields a rejected result without submitting anything.
 */
package com.raldanor.api.wrappers;

import com.raldanor.api.ActionOption;
import com.raldanor.api.util.Text;
import com.raldanor.core.ActionResult;

import java.util.List;

public interface Interactable extends Entity {
    /**
     * Aliases of the ActionOption constants, so callers of any wrapper can write FIRST_OPTION
     * unqualified.
     */
    ActionOption FIRST_OPTION = ActionOption.FIRST_OPTION;
    ActionOption SECOND_OPTION = ActionOption.SECOND_OPTION;
    ActionOption THIRD_OPTION = ActionOption.THIRD_OPTION;
    ActionOption FOURTH_OPTION = ActionOption.FOURTH_OPTION;
    ActionOption FIFTH_OPTION = ActionOption.FIFTH_OPTION;

    ActionResult interact(String option);

    default ActionResult interact(ActionOption option) {
        if (option == null) {
            return ActionResult.rejected("Action option is required for " + getName());
        }
        return interact(option.actionName());
    }

    /**
     * When ActionOption.fromIndex returns null, the message names the index and entity, e.g. "No
     * action index 9 for Banker".
     */
    default ActionResult interact(int index) {
        ActionOption option = ActionOption.fromIndex(index);
        if (option == null) {
            return ActionResult.rejected("No action index " + index + " for " + getName());
        }
        return interact(option);
    }

    default boolean hasAction(String action) {
        // Matching goes through Text.equals rather than String.equals, so its comparison rules
        // decide what counts as the same action.
        return getActions().stream().anyMatch(candidate -> Text.equals(candidate, action));
    }

    /** Returns the 1-based index of the action, or -1 if absent. */
    default int getOptionIndex(String action) {
        // The first match wins when names repeat; e.g. actions ["Talk-to", "Trade"] give 2 for
        // "Trade".
        List<String> actions = getActions();
        for (int i = 0; i < actions.size(); i++) {
            if (Text.equals(actions.get(i), action)) return i + 1;
        }
        return -1;
    }
}
