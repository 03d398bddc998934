// Stand-in for the Bukkit server: a YAML configuration, read and written through snakeyaml. Paths
// such as "a.b" name nested keys; a value not set is taken from the defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration
{
	Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final YamlConfigurationOptions options = new YamlConfigurationOptions();

	public YamlConfigurationOptions options() {
		return options;
	}

	private static Object get(Map<String, Object> map, String path) {
		Object value = map;
		for(String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	private Object get(String path) {
		Object value = get(values, path);
		return value != null ? value : get(defaults, path);
	}

	/**
	 * This stub ignores copyDefaults; Bukkit's isSet also counts default values when copyDefaults
	 * is on.
	 */
	public boolean isSet(String path) {
		return get(values, path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return getBoolean(path, false);
	}

	/**
	 * When the path is unset, this stub still falls back to the defaults before def; Bukkit
	 * returns def directly when a default is passed.
	 */
	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public long getLong(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public List<String> getStringList(String path) {
		Object value = get(path);
		return value instanceof List ? ((List<?>) value).stream().map(String::valueOf).collect(Collectors.toList()) : new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	public void addDefault(String path, Object value) {
		Map<String, Object> map = defaults;
		String[] keys = path.split("\\.");
		for(int i = 0; i < keys.length - 1; i++) {
			map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
		}
		map.put(keys[keys.length - 1], value);
	}

	public void addDefaults(Map<String, Object> values) {
		defaults.putAll(values);
	}

	/** Set values over the defaults, key by key. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values) {
		Map<String, Object> result = new LinkedHashMap<>(defaults);
		values.forEach((key, value) -> result.put(key, value instanceof Map && result.get(key) instanceof Map
			? merge((Map<String, Object>) result.get(key), (Map<String, Object>) value) : value));
		return result;
	}

	/** Writes the header as comment lines, then the values, with the defaults if copyDefaults is set. */
	public void save(File file) throws IOException {
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), header + new Yaml(dumperOptions).dump(options.copyDefaults ? merge(defaults, values) : values));
	}
}
