/*
 * Pairs a script instance with the class loader its jar was loaded in, so whoever holds the
 * session can close the loader once the script is done.
 */
package app;

import com.raldanor.api.BotScript;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

/**
 * A script created from its downloaded jar, with the class loader that it runs in.
 */
public record ScriptSession(BotScript script, ScriptSession.ScriptClassLoader runtime) {
    public static final class ScriptClassLoader extends URLClassLoader {
        ScriptClassLoader(Path jar, ClassLoader parent) throws MalformedURLException {
            super(new URL[] { jar.toUri().toURL() }, parent);
        }

        @Override
        public void close() {
            try {
                super.close();
            } catch (IOException exception) {
                System.err.println("Cannot close a script's class loader: " + exception.getMessage());
            }
        }
    }
}
