/*
 * Runs the WorldManager plug-in end to end on the Bukkit classes from the stubs folder, with a
 * fresh temporary world container for each test. start writes config.yml and resets the server,
 * which recreates the default world "world". It then enables the plug-in from the plugin.yml on
 * the test class path and places the player at that world's spawn. run sends one command line and
 * returns only what was printed for it, since both senders print to System.out and start redirects
 * that into out. state reads a world's level.dat back, saving a loaded world first so the
 * plug-in's changes show.
 */
package at.lorrelia.worldmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.lorrelia.worldmanager.manager.WorldManager;
import at.lorrelia.worldmanager.util.CustomChunkGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the server stand-in: enabled from plugin.yml, commands typed by a player
 * holding WorldManager.command.* or by the console.
 */
class WMTest
{
	/**
	 * JUnit gives each test a new empty folder, so worlds, backups and config written in one test
	 * never reach another.
	 */
	@TempDir
	File server;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * hasPermission compares exact strings, so this node alone is what the player holds; the
	 * lister in eachSubCommandNeedsItsNode shows how a single sub-command node behaves.
	 */
	final Player player = new Player(Set.of("WorldManager.command.*"));
	/**
	 * Today's backup folder: LocalDate.toString gives the ISO year-month-day form, the same
	 * pattern as the date_format default checked in startWritesSettingsAndMessages.
	 */
	final String backup = "plugins/WorldManager/maps/" + LocalDate.now() + "/";
	/**
	 * Turns off both start-up jobs so tests see the folders exactly as written; other Settings
	 * keys still come from the jar defaults, because getters fall back path by path.
	 */
	static final String NO_START_JOBS = "Settings: {backup_on_server_start: false, load_worlds_on_server_start: false}\n";

	/** Starts the server with these config.yml lines over the defaults. */
	void start(String config) throws Exception {
		// Redirected before enabling, so messages printed during onEnable are captured as well.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		file("plugins/WorldManager").mkdirs();
		// Written before enable, so getConfig reads it over the jar's config.yml; an empty string
		// loads as no values, which leaves every default in force.
		Files.writeString(file("plugins/WorldManager/config.yml").toPath(), config);
		// Clears worlds and commands and loads "world"; calling start twice in one test restarts
		// the server over the same folders, as a server restart on the same day would.
		Bukkit.start(server);
		Bukkit.enable(getClass().getClassLoader());
		// Keeps the player's world non-null, which info, unload and the move back to the default
		// world rely on.
		player.teleport(Bukkit.getWorld("world").getSpawnLocation());
	}

	String run(CommandSender sender, String command) {
		// Resetting first keeps the start-up output and earlier replies out of the returned text.
		out.reset();
		Bukkit.dispatchCommand(sender, command);
		return out.toString();
	}

	File file(String path) {
		return new File(server, path);
	}

	/** World folders, each with a level.dat. */
	void folders(String... names) throws IOException {
		for(String name : names) {
			file(name).mkdirs();
			Files.writeString(file(name + "/level.dat").toPath(), "");
		}
	}

	/** The world's state as it is saved in its folder. */
	Properties state(String world) throws IOException {
		// An unloaded world is read as it was last saved; a loaded one is saved first so its
		// entities and settings are in the file.
		if(Bukkit.getWorld(world) != null) Bukkit.getWorld(world).save();
		Properties state = new Properties();
		try(Reader in = new FileReader(file(world + "/level.dat"))) {
			state.load(in);
		}
		return state;
	}

	@Test
	void startWritesSettingsAndMessages() throws Exception {
		start("");
		assertTrue(out.toString().contains("Plugin successfully enabled"));
		assertTrue(Files.readString(file("plugins/WorldManager/config.yml").toPath()).contains("date_format: yyyy-MM-dd"));
		// messages.yml opens with a header comment line, then the Overall section.
		assertTrue(Files.readString(file("plugins/WorldManager/messages.yml").toPath()).startsWith("# Messages for WorldManager version 1.0 by Alex Sample\nOverall:"));
		assertTrue(file("plugins/bStats/config.yml").exists());
	}

	@Test
	void backupOnStartLeavesOutUnflaggedFolders() throws Exception {
		// All three folders hold a level.dat, yet only arena is backed up, because the flags for
		// default worlds, logs, cache and plugins are off by default.
		folders("arena", "logs", "cache");
		start("");
		assertTrue(file(backup + "arena").isDirectory());
		for(String name : List.of("world", "logs", "cache", "plugins")) assertFalse(file(backup + name).exists(), name);
	}

	@Test
	void backupTakesFlaggedFoldersAndKeepsTheDaysFirstCopy() throws Exception {
		folders("arena", "logs", "cache");
		String config = "Settings: {backup: {default_worlds: true, logs: true, plugins: true, cache: true}}";
		start(config);
		for(String name : List.of("arena", "world", "logs", "cache", "plugins")) assertTrue(file(backup + name).isDirectory(), name);
		Files.writeString(file("arena/new").toPath(), "");
		// A second start on the same day must keep the first copy: the file added between the
		// starts does not appear in the backup.
		start(config);
		assertFalse(file(backup + "arena/new").exists());
	}

	@Test
	void loadOnStartImportsFoldersWithDefaultsAndDebugLines() throws Exception {
		folders("arena", "logs", "cache");
		file("crash-reports").mkdirs();
		// debug turns on the [DEBUG] lines, and Default.difficulty is applied to each world loaded
		// at start.
		start("debug: true\nDefault: {difficulty: hard}");
		assertEquals("HARD", state("arena").getProperty("difficulty"));
		for(String name : List.of("logs", "cache", "plugins", "crash-reports")) assertNull(Bukkit.getWorld(name), name);
		// crash-reports has no level.dat; loading it would have created one, so its absence shows
		// the folder was skipped.
		assertFalse(file("crash-reports/level.dat").exists());
		assertTrue(out.toString().contains("[DEBUG] Trying to load world arena"));
	}

	@Test
	void startWithoutFlagsNeitherBacksUpNorLoadsNorDebugs() throws Exception {
		folders("arena");
		start(NO_START_JOBS);
		assertNull(Bukkit.getWorld("arena"));
		assertFalse(file("plugins/WorldManager/maps").exists());
		assertFalse(out.toString().contains("[DEBUG]"));
	}

	@Test
	void worldManagerCommandShowsVersionAndWebsite() throws Exception {
		start("");
		String reply = run(player, "worldmanager");
		assertTrue(reply.contains("§aWorldManager §7version §e1.0") && reply.contains("https://www.author.example"));
	}

	@Test
	void helpForEveryUnknownFormAndOnlyForPlayers() throws Exception {
		start("");
		String help = run(player, "world");
		assertTrue(help.contains("§e/world create <name> <NORMAL|FLAT|VOID|NETHER|END> <true|false>"));
		// Unknown sub-commands, missing arguments and wrong argument counts all give the same text
		// as a bare /world.
		for(String form : List.of("world help", "world tp", "world go arena", "world a b c", "world make x FLAT true")) assertEquals(help, run(player, form), form);
		// The console is refused even though its hasPermission always returns true, so the check
		// is on the sender type.
		assertTrue(run(Bukkit.getConsoleSender(), "world list").contains("This command may only be used by a player."));
	}

	@Test
	void listShowsLoadedWorlds() throws Exception {
		folders("arena");
		start("");
		String reply = run(player, "world list");
		assertTrue(reply.contains("Available worlds") && reply.contains("§6- §eworld") && reply.contains("§6- §earena"));
	}

	@Test
	void listContainerShowsFoldersLoadedOrNot() throws Exception {
		folders("arena", "logs");
		start(NO_START_JOBS);
		String reply = run(player, "world listContainer");
		// arena shows as UNLOADED because NO_START_JOBS kept it from loading at start; logs is
		// left out although it holds a level.dat.
		assertTrue(reply.contains("§eworld §7- §aLOADED") && reply.contains("§earena §7- §cUNLOADED"));
		assertFalse(reply.contains("logs") || reply.contains("plugins"));
	}

	@Test
	void infoNamesThePlayersWorld() throws Exception {
		start("");
		assertTrue(run(player, "world info").contains("You currently are in the world §aworld§7."));
	}

	@Test
	void tpMovesToTheWorld() throws Exception {
		folders("arena");
		start("");
		assertTrue(run(player, "world tp arena").contains("teleported towards the world §aarena"));
		assertEquals("arena", player.getWorld().getName());
	}

	@Test
	void importLoadsAFolderWithTheDefaults() throws Exception {
		folders("arena");
		Files.writeString(file("arena/level.dat").toPath(), "storm=true\nthundering=true\nweatherDuration=500\nentities=Monster,Item,Animals,ArmorStand,ArmorStand:Bob\n");
		// With every clear flag on, the expected state is PEACEFUL, time 6000, storm and
		// thundering false, weatherDuration 0, and of the five entities only the armour stand
		// named Bob survives.
		start(NO_START_JOBS + "Default: {difficulty: peaceful, time: 6000, clear_weather: true, clear_entities: true, clear_unnamed_armor_stands: true}");
		assertTrue(run(player, "world import arena").contains("imported the world §aarena"));
		Properties state = state("arena");
		assertEquals("PEACEFUL 6000 false false 0 ArmorStand:Bob", String.join(" ", state.getProperty("difficulty"), state.getProperty("time"),
			state.getProperty("storm"), state.getProperty("thundering"), state.getProperty("weatherDuration"), state.getProperty("entities")));
	}

	@Test
	void importKeepsEntitiesAndWeatherUnlessFlagged() throws Exception {
		folders("arena");
		Files.writeString(file("arena/level.dat").toPath(), "storm=true\nentities=Monster,ArmorStand\n");
		start(NO_START_JOBS);
		run(player, "world import arena");
		Properties state = state("arena");
		// Without those flags, import leaves the stored weather and all entities, named or not, as
		// they were.
		assertEquals("true Monster,ArmorStand", state.getProperty("storm") + " " + state.getProperty("entities"));
	}

	@Test
	void createMakesEachModeWithOrWithoutStructures() throws Exception {
		start("");
		assertTrue(run(player, "world create flat FLAT true").contains("created world §aflat §7with mode §aFLAT §7and structures §atrue"));
		// Modes are given in lower case here, so the mode argument is matched without regard to
		// case.
		for(String mode : List.of("normal", "void", "nether", "end")) run(player, "world create " + mode + " " + mode + " false");
		Properties flat = state("flat"), normal = state("normal");
		// A FLAT world keeps the NORMAL environment, and its difficulty NORMAL comes from the
		// Default section.
		assertEquals("FLAT NORMAL true NORMAL", String.join(" ", flat.getProperty("type"), flat.getProperty("environment"),
			flat.getProperty("structures"), flat.getProperty("difficulty")));
		assertEquals("NORMAL NORMAL false", String.join(" ", normal.getProperty("type"), normal.getProperty("environment"), normal.getProperty("structures")));
		// A VOID world is made with CustomChunkGenerator, whose class name the world keeps in its
		// state.
		assertEquals(CustomChunkGenerator.class.getName(), state("void").getProperty("generator"));
		assertEquals("NETHER", state("nether").getProperty("environment"));
		assertEquals("THE_END", state("end").getProperty("environment"));
	}

	@Test
	void createRefusesAnExistingNameAndAnUnknownMode() throws Exception {
		start("");
		assertTrue(run(player, "world create world FLAT true").contains("The world §eworld §calready exists."));
		assertTrue(run(player, "world create cave CAVE true").contains("Illegal arguments. Please check syntax."));
		// A refused mode must not leave a folder behind.
		assertFalse(file("cave").exists());
	}

	@Test
	void unloadMovesPlayersToWorldAndSaves() throws Exception {
		folders("arena");
		start("");
		run(player, "world tp arena");
		String reply = run(player, "world unload arena");
		assertTrue(reply.contains("You were moved to the default world.") && reply.contains("unloaded world §aarena"));
		assertEquals("world", player.getWorld().getName());
		assertNull(Bukkit.getWorld("arena"));
		// Unload saved the world: its level.dat now holds the difficulty it was given on load.
		assertEquals("NORMAL", state("arena").getProperty("difficulty"));
	}

	@Test
	void resetRestoresTodaysBackupAndLoadsIt() throws Exception {
		folders("arena");
		start("");
		Files.writeString(file("arena/new").toPath(), "");
		assertTrue(run(player, "world reset arena").contains("Successfully §7restored §aarena§7."));
		assertNotNull(Bukkit.getWorld("arena"));
		assertFalse(file("arena/new").exists());
		// With today's backup gone, a second reset must fail and leave the folder and the loaded
		// world untouched.
		FileUtils.deleteDirectory(file(backup));
		Files.writeString(file("arena/new").toPath(), "");
		assertTrue(run(player, "world reset arena").contains("Could not restore §earena"));
		assertTrue(file("arena/new").exists());
		assertNotNull(Bukkit.getWorld("arena"));
	}

	@Test
	void defaultWorldsAreNeitherResetNorUnloadedNorDeleted() throws Exception {
		start("");
		assertTrue(run(player, "world reset world").contains("not able to reset the default worlds"));
		assertTrue(run(player, "world unload world").contains("Could not unload world §eworld"));
		assertTrue(run(player, "world delete world").contains("Could not delete world §eworld"));
		assertNotNull(Bukkit.getWorld("world"));
		assertTrue(file("world/level.dat").exists());
	}

	@Test
	void deleteKeepsOnlyTheFirstCopy() throws Exception {
		folders("arena");
		start("");
		Files.writeString(file("arena/first").toPath(), "");
		assertTrue(run(player, "world delete arena").contains("deleted world §aarena"));
		assertFalse(file("arena").exists());
		assertNull(Bukkit.getWorld("arena"));
		// The first delete moves a copy of the world to maps/deleted/<name>.
		assertTrue(file("plugins/WorldManager/maps/deleted/arena/first").exists());
		folders("arena");
		Files.writeString(file("arena/second").toPath(), "");
		run(player, "world delete arena");
		// A second delete of the same name still removes the folder, but does not overwrite the
		// existing copy.
		assertFalse(file("arena").exists() || file("plugins/WorldManager/maps/deleted/arena/second").exists());
	}

	@Test
	void errorRepliesForWorldsMissingOrNotLoaded() throws Exception {
		folders("arena");
		start(NO_START_JOBS);
		// arena exists but is not loaded, which gives the not-loaded reply; a name with no folder
		// gives the WorldContainer reply for all four sub-commands.
		assertTrue(run(player, "world tp arena").contains("That world does not exist and/or is not loaded."));
		for(String sub : List.of("reset", "unload")) {
			assertTrue(run(player, "world " + sub + " arena").contains("That world does not exist and/or is not loaded."), sub);
		}
		for(String sub : List.of("import", "reset", "delete", "unload")) {
			assertTrue(run(player, "world " + sub + " nowhere").contains("That world does not exist in the WorldContainer."), sub);
		}
	}

	@Test
	void eachSubCommandNeedsItsNode() throws Exception {
		start("");
		Player lister = new Player(Set.of("WorldManager.command.list"));
		lister.teleport(Bukkit.getWorld("world").getSpawnLocation());
		assertTrue(run(lister, "world list").contains("Available worlds"));
		assertTrue(run(lister, "world info").contains("You are missing the §eWorldManager.command.info §cpermission"));
		// Bare /world sent by someone without the help node names the node that is missing.
		assertTrue(run(lister, "world").contains("§eWorldManager.command.help"));
	}

	@Test
	void otherPluginsTeleportAndUnloadWorlds() throws Exception {
		folders("arena", "games");
		start("");
		// Calls the public API directly, as another plug-in would, without commands or permission
		// checks.
		WorldManager worldManager = WM.getInstance().worldManager;
		worldManager.teleportToWorld(player, "arena");
		assertEquals("arena", player.getWorld().getName());
		worldManager.unloadWorlds();
		// games and arena were loaded at start, and unloadWorlds leaves only the default world and
		// moves the player back to it.
		assertEquals(List.of("world"), Bukkit.getWorlds().stream().map(World::getName).toList());
		assertEquals("world", player.getWorld().getName());
	}
}
