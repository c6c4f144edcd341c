/*
 * Builds the server profiles from properties. Bundled defaults load first, then the data-folder
 * file loads into the same Properties, so each key it repeats replaces the bundled value. The text
 * of every key up to and including its first dot becomes an id prefix, collected sorted and
 * without duplicates, and each prefix becomes one ServerProfile with defaults for missing fields.
 */
package app;

import com.raldanor.core.ServerProfile;
import com.raldanor.core.ServerProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The game servers: the bundled servers.properties, overlaid key by key by the one in the data
 * folder. Keys are {@code <id>.<field>} and {@code <id>.property.<name>}.
 */
public final class ServerProfiles {
    private ServerProfiles() {
    }

    public static List<ServerProfile> load(Path home) throws IOException {
        Properties properties = new Properties();
        try (InputStream bundled = ServerProfiles.class.getResourceAsStream("/servers.properties")) {
            // Loaded first so that the overlay below wins on any key it also defines.
            properties.load(bundled);
        }
        Path overlay = home.resolve("servers.properties");
        if (Files.isRegularFile(overlay)) {
            // The overlay is read as UTF-8 text through a Reader, while the bundled stream is read
            // by Properties as ISO-8859-1 bytes.
            try (Reader reader = Files.newBufferedReader(overlay)) {
                properties.load(reader);
            }
        }
        TreeSet<String> ids = new TreeSet<>();
        // A key with no dot gives indexOf -1 and so an empty prefix; "impact.host" gives
        // "impact.".
        properties.stringPropertyNames().forEach(key -> ids.add(key.substring(0, key.indexOf('.') + 1)));
        // Drops the empty prefix and the bare "." prefix from keys that start with a dot; the
        // TreeSet order makes the result sorted by id.
        return ids.stream().filter(id -> id.length() > 1).map(prefix -> profile(properties, prefix)).toList();
    }

    private static ServerProfile profile(Properties properties, String prefix) {
        // Strips the trailing dot: "impact." becomes "impact".
        String id = prefix.substring(0, prefix.length() - 1);
        Map<String, String> extra = new LinkedHashMap<>();
        // "impact.property.world = 2 " becomes the entry world -> "2", inserted in sorted key
        // order so the LinkedHashMap keeps that order; unlike value(), a blank value is kept as an
        // empty string.
        properties.stringPropertyNames().stream()
                .filter(key -> key.startsWith(prefix + "property."))
                .sorted()
                .forEach(key -> extra.put(key.substring((prefix + "property.").length()), properties.getProperty(key).trim()));
        String tags = value(properties, prefix, "tags", "");
        return new ServerProfile(
                id,
                value(properties, prefix, "displayName", id),
                ServerProtocol.valueOf(value(properties, prefix, "protocol", "RSPS_317")),
                value(properties, prefix, "adapter", ""),
                value(properties, prefix, "host", ""),
                Integer.parseInt(value(properties, prefix, "port", "0")),
                Integer.parseInt(value(properties, prefix, "revision", "0")),
                Optional.ofNullable(value(properties, prefix, "clientVersion", null)).map(Integer::valueOf),
                Optional.ofNullable(value(properties, prefix, "clientJar", null)).map(Path::of),
                Optional.ofNullable(value(properties, prefix, "workingDirectory", null)).map(Path::of),
                Arrays.stream(tags.split(",")).map(String::trim).filter(tag -> !tag.isEmpty()).toList(),
                extra);
    }

    /** The trimmed value, or the fallback when it is missing or blank. */
    private static String value(Properties properties, String prefix, String field, String fallback) {
        String value = properties.getProperty(prefix + field);
        // Because blank counts as missing, an overlay key set to blank yields the fallback rather
        // than the bundled value it replaced.
        return value == null || value.isBlank() ? fallback : value.trim();
    }
}
