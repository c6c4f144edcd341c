/*
 * Stand-in for the game client, named as `adapter` in a server profile (see stubs/home). It is no
 * game: it reads a scene (a GameState in JSON, at the profile property `scene`), prints every
 * action it is sent, advances the tick every 600 ms, moves the player on MOVE_TO, and hands back
 * each line typed on standard input ("name: text", or just text) as a chat message.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.GameClient;

public final class StubGameClient implements GameClient {
    private static final Queue<String> TYPED = new ConcurrentLinkedQueue<>();

    static {
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    TYPED.add(line);
                }
            } catch (IOException ignored) {
                // No more input.
            }
        }, "stub game client input");
        reader.setDaemon(true);
        reader.start();
    }

    private final String server;
    private final long startedAt = System.currentTimeMillis();
    private volatile GameState state;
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
        for (String line = TYPED.poll(); line != null; line = TYPED.poll()) {
            String[] parts = line.split(":\\s*", 2);
            messages.add(parts.length == 2
                    ? new ChatMessageEvent(++messageId, 2, parts[0].trim(), parts[1], System.currentTimeMillis())
                    : new ChatMessageEvent(++messageId, 2, "", line, System.currentTimeMillis()));
        }
        return messages;
    }

    @Override
    public void close() {
        System.out.println("[game " + server + "] closed");
    }
}
