/*
 * Stand-in for the game client, named as `adapter` in a server profile (see stubs/home). It is no
 * game: it reads a scene (a GameState in JSON, at the profile property `scene`), prints every
 * action it is sent, advances the tick every 600 ms, moves the player on MOVE_TO, and hands back
 * each line typed in the terminal that runs the program ("name: text", or just text) as a chat
 * message.
 */
package stubs;

import com.google.gson.Gson;
import com.raldanor.api.ChatMessageEvent;
import com.raldanor.core.ActionResult;
import com.raldanor.core.ActionType;
import com.raldanor.core.BotAction;
import com.raldanor.core.GamePlayer;
import com.raldanor.core.GameState;
import com.raldanor.core.ServerProfile;
import com.raldanor.core.WorldPoint;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.GameClient;

public final class StubGameClient implements GameClient {
    private final String server;
    private final long startedAt = System.currentTimeMillis();
    private volatile GameState state;
    private final StringBuilder typing = new StringBuilder();
    private int messageId;

    public StubGameClient(ServerProfile profile) throws IOException {
        this.server = profile.id();
        try (Reader scene = Files.newBufferedReader(Path.of(profile.property("scene", "scene.json")))) {
            this.state = new Gson().fromJson(scene, GameState.class);
        }
        System.out.println("[game " + server + "] scene loaded: " + state.playerName() + " at " + state.location());
    }

    @Override
    public GameState state() {
        return state.withTick((System.currentTimeMillis() - startedAt) / 600);
    }

    @Override
    public ActionResult submit(BotAction action) {
        System.out.println("[game " + server + "] " + action.type() + " " + action.target() + " " + action.attributes());
        if (action.type() == ActionType.MOVE_TO) {
            WorldPoint point = new WorldPoint(Integer.parseInt(action.attributes().get("x")),
                    Integer.parseInt(action.attributes().get("y")), Integer.parseInt(action.attributes().get("plane")));
            state = state.withLocalPlayer(GamePlayer.local(state.playerName(), point)).withPlayers(null);
        }
        return ActionResult.accepted("Sent to the stand-in game");
    }

    @Override
    public List<ChatMessageEvent> messages() {
        List<ChatMessageEvent> messages = new ArrayList<>();
        try {
            while (System.console() != null && System.in.available() > 0) {
                int next = System.in.read();
                if (next != '\n') {
                    typing.append((char) next);
                    continue;
                }
                String[] parts = typing.toString().split(":\\s*", 2);
                messages.add(parts.length == 2
                        ? new ChatMessageEvent(++messageId, 2, parts[0].trim(), parts[1], System.currentTimeMillis())
                        : new ChatMessageEvent(++messageId, 2, "", typing.toString(), System.currentTimeMillis()));
                typing.setLength(0);
            }
        } catch (IOException exception) {
            System.out.println("[game " + server + "] cannot read the typed chat: " + exception.getMessage());
        }
        return messages;
    }

    @Override
    public void close() {
        System.out.println("[game " + server + "] closed");
    }
}
