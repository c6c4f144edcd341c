/*
 * Lists the known servers, each with a lowercase id string that id() returns instead of the
 * constant name.
 */
package com.raldanor.api;

public enum ScriptServer {
    DELANOR("delanor"),
    EVOLVE("evolve"),
    ROATPKZ("roatpkz");

    private final String id;

    ScriptServer(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
