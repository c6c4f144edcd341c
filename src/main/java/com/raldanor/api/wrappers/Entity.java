/*
 * Minimal identity shared by the wrappers: numeric id, display name and offered actions.
 */
package com.raldanor.api.wrappers;

import java.util.List;

public interface Entity {
    int getId();
    String getName();
    List<String> getActions();
}
