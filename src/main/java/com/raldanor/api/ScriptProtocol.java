/*
 * Lists the supported protocols; id() returns the constant's own name, such as "OSRS".
 */
package com.raldanor.api;

public enum ScriptProtocol {
    RSPS_317,
    OSRS,
    CUSTOM;

    public String id() {
        return name();
    }
}
