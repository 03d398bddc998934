// Stand-in for the Bukkit server: a configuration loaded from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration
{
	/** An empty configuration where the file is missing. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if(file.exists()) {
			try(Reader in = Files.newBufferedReader(file.toPath())) {
				// Malformed YAML throws here, whereas Bukkit logs it and returns an empty
				// configuration.
				Map<String, Object> values = new Yaml().load(in);
				if(values != null) config.values = values;
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
