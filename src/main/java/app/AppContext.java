/*
 * Holds the launch environment, the session restored from disk and the current sign-in, and sends
 * every HTTP request to the service through one shared client. Each request resolves its path
 * against the API URL. Once someone is signed in, each request also carries the token as a bearer
 * header. logIn and resume set that token, so later get, post and download calls are
 * authenticated. Any error status becomes an IOException whose message is meant for the user.
 */
package app;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;

/**
 * The launch environment, the restored session and the signed-in user; and the one place that
 * sends requests to the RaldaNor service.
 */
public final class AppContext {
    private static final Gson GSON = new Gson();

    private final LaunchEnvironment environment;
    private final AuthSession restoredSession;
    /**
     * One client serves every request: connecting may take at most 10 seconds, while request()
     * gives each whole exchange 60 seconds.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Volatile because sign-in runs on a worker thread while other threads build requests; null
     * means no token is sent.
     */
    private volatile AuthResult authResult;

    public AppContext(LaunchEnvironment environment, AuthSession restoredSession) {
        this.environment = environment;
        this.restoredSession = restoredSession;
    }

    public LaunchEnvironment environment() {
        return environment;
    }

    public Optional<AuthSession> restoredSession() {
        return Optional.ofNullable(restoredSession);
    }

    public Optional<AuthResult> authResult() {
        return Optional.ofNullable(authResult);
    }

    public AuthResult logIn(String username, String password) throws IOException {
        authResult = post("auth/login", Map.of("username", username, "password", password), AuthResult.class);
        return authResult;
    }

    public AuthResult resume(AuthSession session) throws IOException {
        // Sets the saved token first so that request() attaches it to the resume call itself; the
        // service's answer then replaces it.
        authResult = new AuthResult(session.username(), session.token());
        try {
            authResult = post("auth/resume", Map.of("username", session.username()), AuthResult.class);
            return authResult;
        } catch (IOException exception) {
            // Clears the provisional token, so a failed resume leaves the context signed out
            // instead of holding a token the service did not confirm.
            authResult = null;
            throw exception;
        }
    }

    public <T> T get(String path, Type type) throws IOException {
        // The body is decoded as UTF-8 before Gson maps it to the given type, which may be a
        // parameterized type such as a list of entries.
        return GSON.fromJson(new String(send(request(path).GET()), StandardCharsets.UTF_8), type);
    }

    public <T> T post(String path, Object body, Type type) throws IOException {
        HttpRequest.Builder request = request(path)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)));
        return GSON.fromJson(new String(send(request), StandardCharsets.UTF_8), type);
    }

    /** Saves the answer to the file, replacing it. */
    public Path download(String path, Path file) throws IOException {
        byte[] body = send(request(path).GET());
        // Creates any missing parent folders; toAbsolutePath gives a bare relative file name a
        // parent to create.
        Files.createDirectories(file.toAbsolutePath().getParent());
        return Files.write(file, body);
    }

    private HttpRequest.Builder request(String path) {
        HttpRequest.Builder builder = HttpRequest.newBuilder(environment.apiUrl().resolve(path))
                .timeout(Duration.ofSeconds(60));
        // Reads the volatile field once, so the null check and the header use the same value.
        AuthResult signedIn = authResult;
        if (signedIn != null) {
            builder.header("Authorization", "Bearer " + signedIn.token());
        }
        return builder;
    }

    private byte[] send(HttpRequest.Builder request) throws IOException {
        HttpResponse<byte[]> response;
        try {
            response = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (ConnectException exception) {
            throw new IOException("Cannot reach the RaldaNor service at " + environment.apiUrl(), exception);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag before turning the interruption into an IOException, so
            // code further up the thread still sees it.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while talking to the RaldaNor service", exception);
        }
        // Any status of 400 or above fails the call; lower statuses return the body as it is.
        if (response.statusCode() >= 400) {
            throw new IOException(refusal(response));
        }
        return response.body();
    }

    /** The service's own message from an error answer {"error": "..."}, else the status. */
    private static String refusal(HttpResponse<byte[]> response) {
        String text = new String(response.body(), StandardCharsets.UTF_8);
        try {
            // A body that is not JSON, or JSON without an error member, falls back to status and
            // path, e.g. a 503 from auth/login under a root API URL reports 503 and /auth/login.
            JsonObject json = GSON.fromJson(text, JsonObject.class);
            if (json != null && json.has("error")) {
                return json.get("error").getAsString();
            }
        } catch (JsonParseException | IllegalStateException exception) {
            // Not the service's JSON: the status says it.
        }
        return "The RaldaNor service answered " + response.statusCode() + " for " + response.uri().getPath();
    }
}
