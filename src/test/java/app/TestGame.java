/*
 * A GameClient for tests that reports a fixed GameState, records every submitted action, and hands
 * out each queued chat message once. context runs a short script through ScriptRunner on the
 * calling thread only to capture the ScriptContext it receives, so tests can inspect the context
 * built for a given server id.
 */
package app;

import com.raldanor.api.BotScript;
import com.raldanor.api.ChatMessageEvent;
import com.raldanor.api.ScriptContext;
import com.raldanor.api.ScriptLoopResult;
import com.raldanor.api.ScriptManifest;
import com.raldanor.core.ActionResult;
import com.raldanor.core.BotAction;
import com.raldanor.core.GameState;
import com.raldanor.core.ServerProfile;
import com.raldanor.core.ServerProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** A game client that a test hands to ScriptRunner: a fixed state, and the actions it was sent. */
public final class TestGame implements GameClient {
    /**
     * Plain lists that tests fill and read directly; ScriptRunner reaches them only through submit
     * and messages.
     */
    public final List<BotAction> actions = new ArrayList<>();
    public final List<ChatMessageEvent> chat = new ArrayList<>();
    private final GameState state;

    public TestGame(GameState state) {
        this.state = state;
    }

    public static ServerProfile profile(String serverId) {
        // The adapter is empty, so runs with these profiles must pass the game as a supplier; the
        // start form without one refuses them.
        return new ServerProfile(serverId, serverId, ServerProtocol.RSPS_317, "", "localhost", 0, 317,
                Optional.empty(), Optional.empty(), Optional.empty(), List.of(), Map.of());
    }

    /** The context that ScriptRunner gives a script on this game. */
    public ScriptContext context(String serverId) {
        // A one-element array so the anonymous script can hand its context out of onStart.
        ScriptContext[] started = new ScriptContext[1];
        BotScript script = new BotScript() {
            @Override
            public ScriptManifest manifest() {
                return new ScriptManifest("probe", "Probe", "", Set.of("RSPS_317"));
            }

            @Override
            public void onStart(ScriptContext context) {
                started[0] = context;
                // Asking to stop in onStart ends the run, so the synchronous start below returns
                // with the context already captured.
                context.requestStop("probe done");
            }

            @Override
            public ScriptLoopResult onLoop(ScriptContext context) {
                return ScriptLoopResult.nextLoop();
            }
        };
        new ScriptRunner(Runnable::run, new ActivityLog(line -> { })).start(script, profile(serverId), () -> this, Map.of(), 0);
        return started[0];
    }

    @Override
    public GameState state() {
        return state;
    }

    @Override
    public ActionResult submit(BotAction action) {
        actions.add(action);
        return ActionResult.accepted("sent");
    }

    @Override
    public List<ChatMessageEvent> messages() {
        // The messages are copied and then cleared, so each queued message is delivered once and a
        // later call returns only newer ones.
        List<ChatMessageEvent> messages = List.copyOf(chat);
        chat.clear();
        return messages;
    }

    @Override
    public void close() {
    }
}
