package app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The script chosen in the dashboard, and the class loaders of the sessions started from it. */
public final class ActiveScript implements AutoCloseable {
    private final ScriptEntry entry;
    private final List<ScriptSession.ScriptClassLoader> runtimes = new CopyOnWriteArrayList<>();

    public ActiveScript(ScriptEntry entry) {
        this.entry = entry;
    }

    public ScriptEntry entry() {
        return entry;
    }

    /**
     * Kept loaders stay open until close, so a running script can still load classes from its jar;
     * close empties the list.
     */
    public void keep(ScriptSession.ScriptClassLoader runtime) {
        runtimes.add(runtime);
    }

    @Override
    public void close() {
        runtimes.forEach(ScriptSession.ScriptClassLoader::close);
        runtimes.clear();
    }
}
