package app;

import com.raldanor.api.ChatMessageEvent;
import com.raldanor.core.ActionResult;
import com.raldanor.core.BotAction;
import com.raldanor.core.GameState;
import com.raldanor.core.ServerProfile;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * The game behind a script context. The class is named by a profile's adapter and takes the
 * profile in its constructor.
 */
public interface GameClient extends AutoCloseable {
    GameState state();

    ActionResult submit(BotAction action);

    /** Chat messages that arrived since the last call. */
    List<ChatMessageEvent> messages();

    @Override
    void close();

    static GameClient open(ServerProfile profile) throws IOException, ReflectiveOperationException {
        ClassLoader loader = GameClient.class.getClassLoader();
        if (profile.clientJar().isPresent()) {
            // The jar is searched after the program's own loader, as URLClassLoader delegates to
            // its parent first.
            loader = new URLClassLoader(new URL[] { profile.clientJar().get().toUri().toURL() }, loader);
        }
        // Initializes the class, then calls its public constructor that takes a ServerProfile.
        // Without that constructor this throws NoSuchMethodException.
        return (GameClient) Class.forName(profile.adapter(), true, loader)
                .getConstructor(ServerProfile.class)
                .newInstance(profile);
    }
}
