/*
 * Records a script's identity, release metadata and supported protocol and server ids, with every
 * convenience constructor delegating to the validating canonical one. Typed constructors turn
 * category, protocol and server enums into string ids and leave the id blank with the shared
 * minimum client version, while the external-script constructors fix category, version and minimum
 * version. resolvedFor later replaces a blank id with one derived from the script class name.
 */
package com.raldanor.api;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

public record ScriptManifest(
        String id,
        String name,
        String description,
        String category,
        String version,
        String minimumClientVersion,
        Set<String> supportedProtocols,
        Set<String> supportedServers
) {
    public static final String API_MINIMUM_CLIENT_VERSION = "0.2.30";

    /**
     * Creates script metadata using the shared minimum client version constant.
     */
    public ScriptManifest(String name, String description, ScriptCategory category, String version,
                          ScriptProtocol protocol, ScriptServer server) {
        // Set.of throws NullPointerException on a null protocol or server before the helper
        // methods can report it.
        this(name, description, category, version, Set.of(protocol), Set.of(server));
    }

    public ScriptManifest(String name, String description, ScriptCategory category, String version,
                          Set<ScriptProtocol> protocols, Set<ScriptServer> servers) {
        // Arguments are evaluated before delegating, so a null category or an empty protocol or
        // server set fails with IllegalArgumentException from the helpers.
        this("", name, description, requiredCategory(category).id(), version, API_MINIMUM_CLIENT_VERSION,
                protocolIds(protocols), serverIds(servers));
    }

    /** Constructor for external scripts with default release metadata. */
    public ScriptManifest(String id, String name, String description, Set<String> supportedProtocols) {
        this(id, name, description, "external", "1.0.0", "0.2.5", supportedProtocols, Set.of());
    }

    public ScriptManifest(String id, String name, String description, Set<String> supportedProtocols, Set<String> supportedServers) {
        this(id, name, description, "external", "1.0.0", "0.2.5", supportedProtocols, supportedServers);
    }

    public ScriptManifest(
            String id,
            String name,
            String description,
            String category,
            String version,
            String minimumClientVersion,
            Set<String> supportedProtocols,
            Set<String> supportedServers
    ) {
        // An empty id and description pass, since typed constructors leave the id blank for later
        // resolution; the name must not be blank.
        if (id == null || name == null || name.isBlank() || description == null) {
            throw new IllegalArgumentException("Script identity is required");
        }
        if (category == null || category.isBlank() || version == null || version.isBlank()
                || minimumClientVersion == null || minimumClientVersion.isBlank()) {
            throw new IllegalArgumentException("Script release metadata is required");
        }
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.version = version;
        this.minimumClientVersion = minimumClientVersion;
        // Set.copyOf throws NullPointerException on a null set or element, so both stored sets are
        // immutable and null-free.
        this.supportedProtocols = Set.copyOf(supportedProtocols);
        this.supportedServers = Set.copyOf(supportedServers);
    }

    public ScriptManifest resolvedFor(Class<?> scriptClass) {
        if (!id.isBlank()) return this;
        return new ScriptManifest(automaticId(scriptClass, name), name, description,
                category, version, minimumClientVersion, supportedProtocols, supportedServers);
    }

    /**
     * Example: HTTPFetchScript loses its suffix to HTTPFetch, the first regex makes HTTP-Fetch,
     * and lowercasing gives http-fetch; MyBot2Script becomes my-bot2 through the second regex.
     */
    private static String automaticId(Class<?> scriptClass, String fallbackName) {
        // A null class, or an anonymous class whose simple name is empty, falls back to the
        // manifest name.
        var base = scriptClass == null ? "" : scriptClass.getSimpleName();
        if (base.isBlank()) base = fallbackName;
        // The length check keeps a class named exactly Script from being reduced to an empty base.
        if (base.endsWith("Script") && base.length() > "Script".length()) {
            base = base.substring(0, base.length() - "Script".length());
        }
        var derived = base
                .replaceAll("([A-Z]+)([A-Z][a-z])", "$1-$2")
                .replaceAll("([a-z0-9])([A-Z])", "$1-$2")
                .replaceAll("[^A-Za-z0-9]+", "-")
                .replaceAll("^-+|-+$", "")
                .toLowerCase(Locale.ROOT);
        // The id must start with a letter or digit and hold at most 80 characters; a name of only
        // symbols such as "!!!" collapses to an empty string and fails.
        if (!derived.matches("[a-z0-9][a-z0-9-]{0,79}")) {
            throw new IllegalArgumentException("Could not derive a valid script id");
        }
        return derived;
    }

    private static ScriptCategory requiredCategory(ScriptCategory category) {
        if (category == null) throw new IllegalArgumentException("Script category is required");
        return category;
    }

    private static Set<String> protocolIds(Set<ScriptProtocol> protocols) {
        // Null or empty sets and null elements fail; ids that repeat collapse in the unmodifiable
        // result.
        if (protocols == null || protocols.isEmpty()) {
            throw new IllegalArgumentException("At least one script protocol is required");
        }
        return protocols.stream().map(protocol -> {
            if (protocol == null) throw new IllegalArgumentException("Script protocol is required");
            return protocol.id();
        }).collect(Collectors.toUnmodifiableSet());
    }

    private static Set<String> serverIds(Set<ScriptServer> servers) {
        if (servers == null || servers.isEmpty()) {
            throw new IllegalArgumentException("At least one script server is required");
        }
        return servers.stream().map(server -> {
            if (server == null) throw new IllegalArgumentException("Script server is required");
            return server.id();
        }).collect(Collectors.toUnmodifiableSet());
    }

}
