/*
 * Stand-in for the RaldaNor service, for trying the program and for its tests; not the real
 * service. It serves, on a loopback port, from one folder:
 *   users.properties        username=password of the users who may sign in
 *   scripts/<id>.jar        one script a jar; its BotScript classes are named in
 *                           META-INF/services/com.raldanor.api.BotScript
 *   client/version          the newest client version, and client/raldanor.jar that client
 *   tokens.properties       token=username of each sign-in, written by the stand-in itself
 */
package stubs;

import com.google.gson.Gson;
import com.raldanor.api.BotScript;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import app.ScriptEntry;

public final class RaldaNorServiceStub implements AutoCloseable {
    private static final Gson GSON = new Gson();
    private static final String SERVICES = "META-INF/services/" + BotScript.class.getName();

    private final Path folder;
    private final HttpServer server;
    private final Map<String, String> users = new ConcurrentHashMap<>();

    public RaldaNorServiceStub(Path folder, int port) throws IOException {
        this.folder = folder;
        if (Files.isRegularFile(folder.resolve("tokens.properties"))) {
            load("tokens.properties").forEach((token, username) -> users.put((String) token, (String) username));
        }
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Arguments: the folder it serves; the port comes from RALDANOR_SERVICE_PORT (default 8480). */
    public static void main(String[] args) throws IOException {
        Path folder = Path.of(args.length > 0 ? args[0] : "target/stub-service");
        int port = Integer.parseInt(System.getenv().getOrDefault("RALDANOR_SERVICE_PORT", "8480"));
        new RaldaNorServiceStub(folder, port);
        System.out.println("RaldaNor service stand-in at http://localhost:" + port + "/ serving " + folder.toAbsolutePath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            System.out.println("service: " + route);
            if (route.equals("POST /auth/login")) {
                Map<?, ?> body = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
                String username = String.valueOf(body.get("username"));
                String password = load("users.properties").getProperty(username);
                if (password == null || !password.equals(body.get("password"))) {
                    refuse(exchange, 401, "Wrong username or password.");
                    return;
                }
                String token = UUID.randomUUID().toString();
                users.put(token, username);
                Properties tokens = new Properties();
                tokens.putAll(users);
                try (var writer = Files.newBufferedWriter(folder.resolve("tokens.properties"))) {
                    tokens.store(writer, "Sessions of the RaldaNor service stand-in");
                }
                json(exchange, Map.of("username", username, "token", token));
            } else if (route.equals("POST /auth/resume")) {
                String username = signedIn(exchange);
                if (username != null) {
                    json(exchange, Map.of("username", username, "token", token(exchange)));
                }
            } else if (route.equals("GET /client/latest")) {
                file(exchange, folder.resolve("client/version"), text -> Map.of("version", new String(text).trim()));
            } else if (route.equals("GET /client/download")) {
                file(exchange, folder.resolve("client/raldanor.jar"), bytes -> bytes);
            } else if (route.startsWith("GET /scripts") && signedIn(exchange) != null) {
                scripts(exchange, exchange.getRequestURI().getPath().substring("/scripts".length()).split("/"));
            } else if (!route.startsWith("GET /scripts")) {
                refuse(exchange, 404, "Not found: " + route);
            }
        } catch (IOException | RuntimeException | ReflectiveOperationException exception) {
            exception.printStackTrace();
            refuse(exchange, 500, "The service failed: " + exception);
        }
    }

    /** parts: "" for the list, then the script id, then "{entry}.jar". */
    private void scripts(HttpExchange exchange, String[] parts) throws IOException, ReflectiveOperationException {
        if (parts.length <= 1) {
            List<ScriptEntry> catalog = new ArrayList<>();
            for (Path jar : jars()) {
                ScriptEntry first = entries(jar).get(0);
                catalog.add(new ScriptEntry(id(jar), first.className(), first.manifest(), first.configuration()));
            }
            json(exchange, catalog);
            return;
        }
        Path jar = folder.resolve("scripts").resolve(parts[1] + ".jar");
        if (!jars().contains(jar)) {
            refuse(exchange, 404, "No script named " + parts[1] + ".");
        } else if (parts.length == 2) {
            json(exchange, entries(jar));
        } else if (parts.length == 3 && entries(jar).stream().anyMatch(entry -> (entry.id() + ".jar").equals(parts[2]))) {
            send(exchange, 200, Files.readAllBytes(jar));
        } else {
            refuse(exchange, 404, "Script " + parts[1] + " has no entry " + parts[2].replace(".jar", "") + ".");
        }
    }

    private List<Path> jars() throws IOException {
        Path scripts = folder.resolve("scripts");
        if (!Files.isDirectory(scripts)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(scripts)) {
            return files.filter(file -> file.toString().endsWith(".jar")).sorted().toList();
        }
    }

    private static String id(Path jar) {
        return jar.getFileName().toString().replaceFirst("\\.jar$", "");
    }

    private static List<ScriptEntry> entries(Path jar) throws IOException, ReflectiveOperationException {
        List<ScriptEntry> entries = new ArrayList<>();
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() },
                RaldaNorServiceStub.class.getClassLoader())) {
            URL services = loader.findResource(SERVICES);
            if (services == null) {
                throw new IOException(jar.getFileName() + " names no " + SERVICES);
            }
            for (String line : new String(services.openStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String className = line.replaceAll("#.*", "").trim();
                if (!className.isEmpty()) {
                    BotScript script = (BotScript) loader.loadClass(className).getDeclaredConstructor().newInstance();
                    entries.add(new ScriptEntry(script.resolvedManifest().id(), className, script.resolvedManifest(),
                            script.resolvedConfiguration()));
                }
            }
        }
        return entries;
    }

    /** The signed-in username of the request's bearer token; else refuses it and gives null. */
    private String signedIn(HttpExchange exchange) throws IOException {
        String username = users.get(token(exchange));
        if (username == null) {
            refuse(exchange, 401, "Your session has ended. Sign in with your password.");
        }
        return username;
    }

    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header == null ? "" : header.replaceFirst("^Bearer ", "");
    }

    private Properties load(String name) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(folder.resolve(name))) {
            properties.load(reader);
        }
        return properties;
    }

    private static void file(HttpExchange exchange, Path file, java.util.function.Function<byte[], Object> answer)
            throws IOException {
        if (!Files.isRegularFile(file)) {
            refuse(exchange, 404, "No client release is published.");
            return;
        }
        Object body = answer.apply(Files.readAllBytes(file));
        if (body instanceof byte[] bytes) {
            send(exchange, 200, bytes);
        } else {
            json(exchange, body);
        }
    }

    private static void json(HttpExchange exchange, Object body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void refuse(HttpExchange exchange, int status, String message) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, GSON.toJson(Map.of("error", message)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
