/*
 * Base class that keeps the ScriptContext its subclasses use to reach the script's API.
 */
package base;

import com.raldanor.api.ScriptContext;

public abstract class ScriptComponent {
    protected final ScriptContext context;

    protected ScriptComponent(ScriptContext context) {
        this.context = context;
    }
}
