/*
 * Immutable settings for one server profile. The property helpers read a string property as
 * trimmed text, an int or a boolean, and use the caller's fallback when the key is missing or
 * blank.
 */
package com.raldanor.core;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public record ServerProfile(
	String id,
	String displayName,
	ServerProtocol protocol,
	String adapter,
	String host,
	int port,
	int revision,
	Optional<Integer> clientVersion,
	Optional<Path> clientJar,
	Optional<Path> workingDirectory,
	List<String> tags,
	Map<String, String> properties
)
{
	public ServerProfile
	{
		// The copies make tags and properties unmodifiable; copyOf rejects null collections and
		// null elements.
		tags = List.copyOf(tags);
		properties = Map.copyOf(properties);
	}

	public String endpoint()
	{
		return host + ':' + port;
	}

	public String property(String key, String fallback)
	{
		String value = properties.get(key);
		return value == null || value.isBlank() ? fallback : value.trim();
	}

	public int intProperty(String key, int fallback)
	{
		String value = property(key, "");
		// Non-numeric text such as "abc" makes parseInt throw NumberFormatException rather than
		// return the fallback.
		return value.isBlank() ? fallback : Integer.parseInt(value);
	}

	public boolean getBooleanProperty(String key, boolean fallback)
	{
		String value = property(key, "");
		return value.isBlank() ? fallback : Boolean.parseBoolean(value);
	}
}
