/*
 * Example script for the service stand-in, packed with GoblinFighterScript; an external script
 * for any server.
 */
package example;

import com.raldanor.api.BotScript;
import com.raldanor.api.ChatMessageEvent;
import com.raldanor.api.ScriptConfiguration;
import com.raldanor.api.ScriptContext;
import com.raldanor.api.ScriptLoopResult;
import com.raldanor.api.ScriptManifest;
import com.raldanor.api.game.Keyboard;
import com.raldanor.core.WorldPoint;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Answers chat messages, and says where the player stands whenever that changes. */
public final class ChatResponderScript implements BotScript {
    private final Queue<ChatMessageEvent> unanswered = new ConcurrentLinkedQueue<>();
    private WorldPoint lastLocation;

    @Override
    public ScriptManifest manifest() {
        return new ScriptManifest("chat-responder", "Chat responder",
                "Answers chat messages and reports where the player stands.", Set.of("RSPS_317", "OSRS"));
    }

    @Override
    public ScriptConfiguration configuration() {
        return ScriptConfiguration.builder()
                .option("greeting", "Hello")
                .choice("style", "friendly", "brief")
                .build();
    }

    @Override
    public void onChatMessage(ChatMessageEvent event) {
        unanswered.add(event);
    }

    @Override
    public ScriptLoopResult onLoop(ScriptContext context) {
        WorldPoint location = context.api().game().getLocation();
        if (!location.equals(lastLocation)) {
            lastLocation = location;
            context.log(context.api().game().getPlayerName() + " stands at " + location);
        }
        ChatMessageEvent message = unanswered.poll();
        if (message != null) {
            String name = message.getSender().isBlank() ? "there" : message.getSender();
            String reply = context.config().get("style", "friendly").equals("brief")
                    ? context.config().get("greeting", "Hello")
                    : context.config().get("greeting", "Hello") + " " + name + ", nice to see you!";
            context.log("Answering " + name + ": " + reply);
            new Keyboard(context).sendChatMessage(reply);
        }
        return ScriptLoopResult.nextLoop();
    }
}
