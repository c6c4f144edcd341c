/*
 * Fixed set of script categories, each carrying the lowercase string id that manifests store.
 */
package com.raldanor.api;

public enum ScriptCategory {
    COMBAT("combat"),
    SKILLING("skilling"),
    BOSSING("bossing"),
    TOOLS("tools"),
    EXTERNAL("external");

    private final String id;

    ScriptCategory(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
