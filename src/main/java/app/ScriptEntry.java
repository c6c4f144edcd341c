package app;

import com.raldanor.api.ScriptConfiguration;
import com.raldanor.api.ScriptManifest;

/**
 * A script as the service lists it: in the catalog one entry a script, and within a script one
 * entry for each of its BotScript classes.
 */
public record ScriptEntry(String id, String className, ScriptManifest manifest, ScriptConfiguration configuration) {
}
