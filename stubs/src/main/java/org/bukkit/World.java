// Stand-in for the Bukkit server: a world is a folder of the world container, and its state the
// file level.dat in it (plain properties text here), read on load and written on save and unload.
package org.bukkit;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class World
{
	private final File folder;
	private final Properties state = new Properties();
	/** The entities in this world, kept by Entity.teleport and Entity.remove. */
	public final List<Entity> entities = new ArrayList<>();

	World(File folder, WorldCreator creator) {
		this.folder = folder;
		File file = new File(folder, "level.dat");
		if(!file.exists()) {
			folder.mkdirs();
			state.setProperty("environment", creator.environment.name());
			state.setProperty("type", creator.type.name());
			state.setProperty("generator", creator.generator == null ? "" : creator.generator.getClass().getName());
			state.setProperty("structures", "" + creator.structures);
			save();
			return;
		}
		// Entities are stored as Kind or Kind:custom name, comma-separated.
		try(Reader in = new FileReader(file)) {
			state.load(in);
			for(String entity : state.getProperty("entities", "").split(",")) {
				if(entity.isEmpty()) continue;
				String[] kind = entity.split(":", 2);
				Entity e = (Entity) Class.forName("org.bukkit.entity." + kind[0]).getDeclaredConstructor().newInstance();
				if(kind.length > 1) e.setCustomName(kind[1]);
				e.teleport(getSpawnLocation());
			}
		} catch(IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load world " + getName(), e);
		}
	}

	public void save() {
		state.setProperty("entities", entities.stream().filter(e -> !(e instanceof Player))
			.map(e -> e.getClass().getSimpleName() + (e.getCustomName() == null ? "" : ":" + e.getCustomName()))
			.collect(Collectors.joining(",")));
		try(Writer out = new FileWriter(new File(folder, "level.dat"))) {
			state.store(out, null);
		} catch(IOException e) {
			throw new IllegalStateException("Cannot save world " + getName(), e);
		}
	}

	public String getName() {
		return folder.getName();
	}

	/**
	 * This location carries only the world, with no coordinates, unlike Bukkit, where the spawn
	 * location has x, y and z.
	 */
	public Location getSpawnLocation() {
		return new Location(this);
	}

	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}

	public List<Player> getPlayers() {
		return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).collect(Collectors.toList());
	}

	public void setDifficulty(Difficulty difficulty) {
		state.setProperty("difficulty", difficulty.name());
	}

	public void setTime(long time) {
		state.setProperty("time", "" + time);
	}

	public void setWeatherDuration(int duration) {
		state.setProperty("weatherDuration", "" + duration);
	}

	public void setStorm(boolean storm) {
		state.setProperty("storm", "" + storm);
	}

	public void setThundering(boolean thundering) {
		state.setProperty("thundering", "" + thundering);
	}

	public enum Environment {
		NORMAL,
		NETHER,
		THE_END;
	}
}
