/*
 * Fetches script entries from the service as JSON lists and turns a chosen entry into a running
 * instance. The entry's jar is downloaded into the cache and loaded in a class loader of its own.
 * Its class is then built with its no-argument constructor. Failures become ScriptLoadException
 * with a message for the user.
 */
package app;

import com.google.gson.reflect.TypeToken;
import com.raldanor.api.BotScript;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The scripts that the service offers, and their download into the data folder's cache. */
public final class ScriptCatalog {
    /**
     * The generic list type that Gson needs to build ScriptEntry records instead of raw maps.
     */
    private static final Type ENTRIES = TypeToken.getParameterized(List.class, ScriptEntry.class).getType();

    public List<ScriptEntry> list(AppContext appContext) throws ScriptLoadException {
        try {
            return appContext.get("scripts", ENTRIES);
        } catch (IOException exception) {
            throw new ScriptLoadException("Cannot list the scripts: " + exception.getMessage(), exception);
        }
    }

    /** The entries of one script: one for each of its BotScript classes. */
    public List<ScriptEntry> load(AppContext appContext, String scriptId) throws ScriptLoadException {
        try {
            return appContext.get("scripts/" + scriptId, ENTRIES);
        } catch (IOException exception) {
            // The IOException's message passes on unchanged; for an error status it is the
            // service's own text.
            throw new ScriptLoadException(exception.getMessage(), exception);
        }
    }

    /** Downloads the entry's jar into the cache and creates its BotScript from it. */
    public ScriptSession load(AppContext appContext, ScriptEntry entry, String scriptId) throws ScriptLoadException {
        ScriptSession.ScriptClassLoader runtime = null;
        try {
            Path cache = Files.createDirectories(appContext.environment().home().resolve("cache"));
            Path jar = appContext.download("scripts/" + scriptId + "/" + entry.id() + ".jar",
                    Files.createTempFile(cache, scriptId + "-" + entry.id() + "-", ".jar"));
            // The app's loader is the parent, so BotScript resolves to the same type the app uses
            // and the cast can succeed.
            runtime = new ScriptSession.ScriptClassLoader(jar, ScriptCatalog.class.getClassLoader());
            BotScript script = (BotScript) runtime.loadClass(entry.className()).getDeclaredConstructor().newInstance();
            return new ScriptSession(script, runtime);
        } catch (IOException exception) {
            throw new ScriptLoadException("Cannot download " + entry.manifest().name() + ": " + exception.getMessage(),
                    exception);
        } catch (ReflectiveOperationException | ClassCastException | LinkageError exception) {
            // Releases the jar once loading fails; on success the loader goes with the returned
            // session.
            runtime.close();
            throw new ScriptLoadException("Cannot load " + entry.manifest().name() + ": " + exception, exception);
        }
    }
}
