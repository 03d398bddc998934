/*
 * Manages the server's worlds through the Bukkit API and the world container on disk. Worlds are
 * loaded by scanning container folders for level.dat, created or imported through a WorldCreator,
 * and each load passes through setDefaultValues so the config defaults apply. Backups are copied
 * into the plugin's maps folder under a date-named subfolder, which resetWorld later reads back,
 * while deleted worlds are first copied to maps/deleted. The names world, world_nether and
 * world_the_end are kept from unloading, and players in a world being unloaded are first moved to
 * the spawn of world.
 */
package at.lorrelia.worldmanager.manager;

import at.lorrelia.worldmanager.WM;
import at.lorrelia.worldmanager.util.CustomChunkGenerator;
import at.lorrelia.worldmanager.util.MapWorld;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.configuration.file.FileConfiguration;
import org.apache.commons.io.FileUtils;
import org.bukkit.entity.Animals;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;

public class WorldManager {

	/**
	 * Read once when the manager is constructed, so WM's messageManager must already be assigned
	 * by then; if it is null, the first message or debug call throws a NullPointerException.
	 */
	MessageManager mm = WM.getInstance().messageManager;
	
	/**
	 * Matches only directory names in the world container, without checking for level.dat, so any
	 * folder of that name counts; cache, plugins and logs never match.
	 */
	public boolean doesWorldExist(String worldContainerName) {
		for(File f : Bukkit.getWorldContainer().listFiles()) {
			if(f.isDirectory()) {
				if(f.getName().equals("cache")) continue;
				if(f.getName().equals("plugins")) continue;
				if(f.getName().equals("logs")) continue;
				if(f.getName().equals(worldContainerName)) return true;
			}
		}
		return false;
	}
	
	/**
	 * Default worlds are skipped before unloading, so they are never unloaded or overwritten.
	 * Returns whether the world was restored from today's backup.
	 */
	public boolean resetWorld(World w) {
		if(w.getName().equals("world")) return false;
		if(w.getName().equals("world_nether")) return false;
		if(w.getName().equals("world_the_end")) return false;
		
		unloadWorld(w);
		
		// The configured pattern must yield the same folder name that backupWorlds used; with a
		// pattern such as yyyy-MM-dd, a reset only finds backups taken on the same day, and an
		// invalid pattern throws before any folder is deleted.
		SimpleDateFormat sdf = new SimpleDateFormat(WM.getInstance().getConfig().getString("Settings.date_format"));
		String date = sdf.format(new Date());
		
		// Restores the world from today's backup folder
		String src = WM.getInstance().getDataFolder() + "/maps/" + date;
		File srcFile = new File(src + "/" + w.getName());
		String destination = Bukkit.getWorldContainer().getPath();
		File f = new File(destination + "/" + w.getName());
		boolean restored = false;
		// Restores only when the world folder and today's backup of it exist and the world was
		// unloaded; otherwise nothing is deleted or copied.
		if(f.exists() && srcFile.isDirectory() && Bukkit.getWorld(w.getName()) == null) {
			// The live folder is deleted before copying, so a failing copy leaves the world partly
			// copied.
			deleteDirectory(f);
			try {
				FileUtils.copyDirectory(srcFile, f);
				restored = true;
				mm.debug("§aRestored world " + f.getName() + " successfully!");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Loads the restored world again, with the defaults applied as on every load.
		importWorld(w.getName());
		return restored;
	}
	
	public void setDefaultValues(World w) {
		FileConfiguration fc = WM.getInstance().getConfig();
		
		// The config value is upper-cased and must name a Difficulty constant, so peaceful becomes
		// PEACEFUL; any other text makes valueOf throw.
		w.setDifficulty(Difficulty.valueOf(fc.getString("Default.difficulty").toUpperCase()));
		if(fc.getBoolean("Default.clear_entities")) {
			// Removes monsters, dropped items and animals, while players and other entity types
			// stay.
			w.getEntities().stream().filter(e ->(e instanceof Monster|| e instanceof Item || e instanceof Animals)).forEach(Entity::remove);
		}
		if(fc.getBoolean("Default.clear_unnamed_armor_stands")) {
			for(Entity ent : w.getEntities()) {
				if(ent instanceof ArmorStand) {
					// Only stands without a custom name are removed, so giving a stand a name
					// keeps it.
					if(ent.getCustomName() == null) {
						ent.remove();
					}
				}
			}
		}
		w.setTime(fc.getLong("Default.time"));
		if(fc.getBoolean("Default.clear_weather")) {
			// A weather duration of zero, together with cleared storm and thunder, ends any
			// current rain or thunder.
			w.setWeatherDuration(0);
			w.setThundering(false);
			w.setStorm(false);
		}
	}
	
	public void importWorld(String name) {
		WorldCreator wc = new WorldCreator(name);
		// createWorld loads the folder if it already holds a world and generates a new one
		// otherwise; the world is then looked up by name so the defaults can be applied.
		wc.createWorld();
		World w = Bukkit.getWorld(name);
		setDefaultValues(w);
		mm.debug("Imported world " + name + " successfully.");
	}
	
	public void createWorld(String name, MapWorld mw, boolean structures) {		
		WorldCreator wc = new WorldCreator(name);
		// NORMAL, and any value not matched here, keeps the creator's default overworld settings;
		// VOID takes its terrain from CustomChunkGenerator.
		if(mw == MapWorld.FLAT) wc.type(WorldType.FLAT);
		else if(mw == MapWorld.VOID) wc.generator(new CustomChunkGenerator());
		else if (mw == MapWorld.END) wc.environment(World.Environment.THE_END);
		else if (mw == MapWorld.NETHER) wc.environment(World.Environment.NETHER);
		wc.generateStructures(structures);
		wc.createWorld();
		World w = Bukkit.getWorld(name);
		setDefaultValues(w);
	}
	
	public void teleportToWorld(Player p, String name) {
		// A missing world only sends the error message, and the player is not moved.
		if(Bukkit.getWorld(name) == null) {
			p.sendMessage(mm.getMessage("Error.world.null"));
			return;
		}
		
		World w = Bukkit.getWorld(name);
		
		// Sends the player to the world's spawn location rather than to any remembered position.
		p.teleport(w.getSpawnLocation());
		p.sendMessage(mm.getMessage("Command.world.tp.sender").replace("{world}", name));
	}
	
	public void listWorlds(Player p) {
		p.sendMessage(mm.getMessage("Command.world.list.pre_info"));
		for(World w : Bukkit.getWorlds()) {
			p.sendMessage(mm.getMessage("Command.world.list.info").replace("{world}", w.getName()));
		}
	}
	
	public void listWorldContainer(Player p) {
		// Labels for the two states are looked up once and reused for every folder.
		String loaded = mm.getVariable("loaded");
		String unloaded = mm.getVariable("unloaded");
		
		for(File f : Bukkit.getWorldContainer().listFiles()) {
			if(f.isDirectory()) {
				if(f.getName().equals("cache")) continue;
				if(f.getName().equals("plugins")) continue;
				if(f.getName().equals("logs")) continue;
				// A folder counts as loaded when Bukkit has a world of that name, so folders that
				// are not worlds show as unloaded.
				p.sendMessage(mm.getMessage("Command.world.listContainer.info").replace("{world}", f.getName()).replace("{state}", Bukkit.getWorld(f.getName()) == null ? unloaded : loaded));
			}
		}
	}
	
	public void unloadWorld(World w) {
		if(w.getName().equals("world")) {
			mm.debug("Did NOT unload world " + w.getName() + " due to DEFAULT LEVEL");
			return;
		}
		if(w.getName().equals("world_nether")) {
			mm.debug("Did NOT unload world " + w.getName() + " due to DEFAULT LEVEL");
			return;
		}
		if(w.getName().equals("world_the_end")) {
			mm.debug("Did NOT unload world " + w.getName() + " due to DEFAULT LEVEL");
			return;
		}
		
		// Players are moved to the spawn of the default world first, because Bukkit does not
		// unload a world that still has players in it.
		if(!w.getPlayers().isEmpty()) {
			for(Player p : w.getPlayers()) {
				p.teleport(Bukkit.getWorld("world").getSpawnLocation());
				p.sendMessage(mm.getMessage("Command.world.unload.target"));
			}
		}
		// The true flag saves the world's chunks to disk before it is unloaded.
		Bukkit.unloadWorld(w, true);
		
		mm.debug("Unloaded world " + w.getName());
	}
	
	public void loadWorlds() {
		// Every directory that holds world data (level.dat), except the three skipped ones, is
		// imported as a world.
		for(File f: Bukkit.getWorldContainer().listFiles()) {
			if(f.isDirectory()) {
				if(f.getName().equals("cache")) continue;
				if(f.getName().equals("plugins")) continue;
				if(f.getName().equals("logs")) continue;
				if(!new File(f, "level.dat").exists()) continue;
				mm.debug("Trying to load world " + f.getName());
				importWorld(f.getName());
			}
		}
	}
	
	// Recursively deletes the given file or directory
	private boolean deleteDirectory(File directoryToBeDeleted) {
	    // listFiles returns null for a plain file, so files skip the loop and are deleted
	    // directly, while directories are emptied first because File.delete fails on a non-empty
	    // directory. Only the top-level result is returned.
	    File[] allContents = directoryToBeDeleted.listFiles();
	    if (allContents != null) {
	        for (File file : allContents) {
	            deleteDirectory(file);
	        }
	    }
	    return directoryToBeDeleted.delete();
	}
	
	// Checks that the given file lies within the world container
	private boolean isInsideWorldContainer(File file) {
		try {
			// The separator is appended so that a container at /srv/mc does not also accept
			// /srv/mc2; canonical paths resolve .. and links, so a name like ../x lands outside
			// the container and returns false.
			String base = Bukkit.getWorldContainer().getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void deleteWorld(String name) {
		World w = Bukkit.getWorld(name);
        // Unloading goes through unloadWorld, so default worlds stay loaded and lead to the early
        // return below.
        if(w != null) unloadWorld(w);
		// A world that is still loaded, such as a default world, keeps its folder.
		if(Bukkit.getWorld(name) != null) {
			mm.debug("§cCould NOT delete world §e" + name + " §cfrom WorldContainer");
			return;
		}
        
        File backups = new File(WM.getInstance().getDataFolder(), "/maps/deleted");
    	if(!backups.exists()) {
    		backups.mkdir();
    	}
    	
        String source = Bukkit.getWorldContainer().getPath() + "/" + name;
		File f = new File(source);
		if(!isInsideWorldContainer(f)) {
			mm.debug("§cCould NOT delete world §e" + name + " §cfrom WorldContainer");
			return;
		}
		String destination = WM.getInstance().getDataFolder() + "/maps/deleted/";
		File copy = new File(destination + f.getName());
		// An existing copy under maps/deleted is never overwritten, but the folder is still
		// deleted afterwards, so the older copy is the one that is kept.
		if(!copy.exists()) {
			try {
				FileUtils.copyDirectory(f, copy);
				mm.debug("§6Backuped folder " + f.getName() + " successfully to deleted maps");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			mm.debug("§aSkipping folder " + f.getName() + " due to already in deleted maps folder");
		}
        
        // Success is judged by whether the world folder itself was removed.
        if(deleteDirectory(f)) mm.debug("§cDeleted world §e" + name + " §cfrom WorldContainer");
        else mm.debug("§cCould NOT delete world §e" + name + " §cfrom WorldContainer");
	}
	
	public void backupWorlds() {
		File backups = new File(WM.getInstance().getDataFolder(), "/maps");
    	if(!backups.exists()) {
    		backups.mkdir();
    	}
		
		SimpleDateFormat sdf = new SimpleDateFormat(WM.getInstance().getConfig().getString("Settings.date_format"));
		String date = sdf.format(new Date());
		
		// Each backup run writes into a subfolder named by the current date in the configured
		// format, so two runs that produce the same name share one folder.
		File todaysBackups = new File(WM.getInstance().getDataFolder(), "/maps/" + date);
		if(!todaysBackups.exists()) {
			todaysBackups.mkdir();
		}
		
		String destination = WM.getInstance().getDataFolder() + "/maps/" + date + "/";
		
		boolean backupDefaultWorlds = WM.getInstance().getConfig().getBoolean("Settings.backup.default_worlds");
		boolean backupLogs = WM.getInstance().getConfig().getBoolean("Settings.backup.logs");
		boolean backupPlugins = WM.getInstance().getConfig().getBoolean("Settings.backup.plugins");
		boolean backupCache = WM.getInstance().getConfig().getBoolean("Settings.backup.cache");

		// Every entry of the container is considered, not only worlds; default worlds, cache, logs
		// and plugins are included only when their setting is true, and plain files are never
		// copied.
		for(File f : Bukkit.getWorldContainer().listFiles()) {
			if(f.getName().equals("world")) {
				if(!backupDefaultWorlds) continue;
			}else if(f.getName().equals("world_nether")) {
				if(!backupDefaultWorlds) continue;
			}else if(f.getName().equals("world_the_end")) {
				if(!backupDefaultWorlds) continue;
			}
			if(f.getName().equals("cache")) {
				if(!backupCache) continue;
			}
			if(f.getName().equals("logs")) {
				if(!backupLogs) continue;
			}
			if(f.getName().equals("plugins")) {
				if(!backupPlugins) continue;
			}
			
			File copy = new File(destination + f.getName());
			// A folder that is already present in today's backup is left as it is, so a second run
			// on the same date copies only new folders.
			if(!copy.exists()) {
				try {
					if(f.isDirectory()) {
						FileUtils.copyDirectory(f, copy);
						mm.debug("§6Backuped folder " + f.getName() + " successfully");
					}else mm.debug("§7Skipping file §a" + f.getName() + " §7due to no folder");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else {
				mm.debug("§aSkipping folder " + f.getName() + " due to already in backup folder");
			}
		}
	}
	
	public void unloadWorlds() {
		// Each non-default world is unloaded, which saves it and moves its players to the spawn of
		// world.
		for(World w : Bukkit.getWorlds()) {
			if(w.getName().equals("world")) {
				mm.debug("Did NOT unload world §e" + w.getName() + " §fdue to DEFAULT LEVEL");
				continue;
			}
			if(w.getName().equals("world_nether")) {
				mm.debug("Did NOT unload world §e" + w.getName() + " §fdue to DEFAULT LEVEL");
				continue;
			}
			if(w.getName().equals("world_the_end")) {
				mm.debug("Did NOT unload world §e" + w.getName() + " §fdue to DEFAULT LEVEL");
				continue;
			}
			
			unloadWorld(w);
		}
	}
	
}
