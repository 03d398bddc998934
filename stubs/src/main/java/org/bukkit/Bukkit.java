// Stand-in for the Bukkit server: it runs plug-ins on the real folders of a world container.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class Bukkit
{
	private static File container;
	private static final Map<String, World> worlds = new LinkedHashMap<>();
	private static final Map<String, PluginCommand> commands = new HashMap<>();
	private static final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String name) {
			return true;
		}
	};

	/**
	 * java -jar bukkit-stub.jar <server folder> <player> [permission ...]: enables each jar in
	 * plugins/, then reads commands, "/..." typed by the player and anything else by the console.
	 */
	public static void main(String[] args) throws Exception {
		start(new File(args[0]));
		File[] jars = new File(container, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for(File jar : jars == null ? new File[0] : jars) {
			enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Bukkit.class.getClassLoader()));
		}
		Player player = new Player(Set.of(Arrays.copyOfRange(args, 2, args.length)));
		player.teleport(getWorld("world").getSpawnLocation());
		console.sendMessage(args[1] + " joined the game");
		Scanner in = new Scanner(System.in);
		while(in.hasNextLine()) {
			String line = in.nextLine();
			if(!line.isBlank()) dispatchCommand(line.startsWith("/") ? player : console, line.replaceFirst("^/", ""));
		}
		worlds.values().forEach(World::save);
		// bStats keeps a thread of its own.
		System.exit(0);
	}

	/** Serves the given world container and loads its default world "world". */
	public static void start(File worldContainer) {
		container = worldContainer;
		worlds.clear();
		commands.clear();
		new WorldCreator("world").createWorld();
	}

	/** Enables the plug-in whose plugin.yml the loader holds, with data folder plugins/<name>. */
	public static void enable(ClassLoader loader) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand()));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.enable(description, new File(container, "plugins/" + description.getName()));
	}

	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] args = commandLine.split(" ");
		PluginCommand command = commands.get(args[0].toLowerCase());
		if(command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			return command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
		} catch(Exception e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			e.printStackTrace();
			return false;
		}
	}

	public static PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public static CommandSender getConsoleSender() {
		return console;
	}

	public static File getWorldContainer() {
		return container;
	}

	public static World getWorld(String name) {
		return worlds.get(name);
	}

	public static List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}

	/** Returns the loaded world of the creator's name, or loads or makes its folder. */
	public static World createWorld(WorldCreator creator) {
		return worlds.computeIfAbsent(creator.name, name -> new World(new File(container, name), creator));
	}

	/** Fails while players are in the world. */
	public static boolean unloadWorld(World world, boolean save) {
		// Unlike Bukkit, which also refuses to unload the default world, this stub unloads "world"
		// once no player is in it.
		if(!world.getPlayers().isEmpty()) return false;
		if(save) world.save();
		return worlds.remove(world.getName()) != null;
	}
}
