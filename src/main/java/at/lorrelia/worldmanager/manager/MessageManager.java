/*
 * Reads chat messages from messages.yml in the plugin data folder. Each message gets the plugin
 * prefix prepended and its & colour codes translated. loadMessages creates the file if needed,
 * registers a default for every key used, and saves those defaults back. The YAML is read once,
 * when the object is built. Messages looked up before loadMessages runs therefore have no defaults
 * to fall back on.
 */
package at.lorrelia.worldmanager.manager;

import at.lorrelia.worldmanager.WM;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MessageManager
{
	/**
	 * These initializers run at construction and need WM's instance already set.
	 */
	File file = new File(WM.getInstance().getDataFolder(), "messages.yml");
	FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	
	public String getMessage(String path) {
		String prefix = WM.getInstance().prefix;
		// The prefix is joined before translation, so &-codes in it would be translated too. A key
		// with neither a value nor a default concatenates as the text "null".
		return ChatColor.translateAlternateColorCodes('&', prefix + cfg.getString(path));
	}
	
	public String getNoPermissionMessage(String perm) {
		// For example "WorldManager.command.tp" replaces the {perm} placeholder.
		return getMessage("Overall.nopermission").replace("{perm}", perm);
	}
	
	public String getOfflineMessage() {
		return getMessage("Overall.offline");
	}
	
	public String getNullMessage() {
		return getMessage("Overall.null");
	}
	
	public String getNoConsoleMessage() {
		return getMessage("Overall.console");
	}

	public String getSyntaxMessage(String correctSyntax) {
		return getMessage("Overall.syntax").replace("{syntax}", correctSyntax);
	}

	/**
	 * The flag is read from the main config at every call, not from messages.yml, so toggling it
	 * takes effect once that config changes.
	 */
	public void debug(String msg) {
		FileConfiguration config = WM.getInstance().getConfig();
		if(config.getBoolean("debug")) {
			Bukkit.getConsoleSender().sendMessage(WM.getInstance().prefix + "[DEBUG] " + msg);
		}
	}
	
	public String getVariable(String name) {
		// Unlike getMessage, no prefix is added; keys are looked up under "Variable.", for example
		// "loaded" reads "Variable.loaded".
		return ChatColor.translateAlternateColorCodes('&', cfg.getString("Variable." + name));
	}
	
	public void loadMessages() 
	{
		// The file is created empty when missing, so the save below has a target.
		if(!(file.exists())) {
			try {
				Bukkit.getConsoleSender().sendMessage(WM.getInstance().prefix + "§cCould not find file messages.yml! Creating..");
				file.createNewFile();
				Bukkit.getConsoleSender().sendMessage(WM.getInstance().prefix + "§aFile messages.yml created successfully!");
			} catch (IOException e) {
			}
		}
		
		cfg.options().header("Messages for " + WM.getInstance().getDescription().getName() + " version " + WM.getInstance().getDescription().getVersion() + " by Alex Sample");
		
		// Defaults only fill keys the file lacks; existing values in messages.yml are kept.
		cfg.addDefault("Overall.nopermission", "&cYou are missing the &e{perm} &cpermission to perform this action.");
		cfg.addDefault("Overall.offline", "&cThat player is offline.");
		cfg.addDefault("Overall.null", "&cThat player has never been on the server.");
		cfg.addDefault("Overall.console", "&cThis command may only be used by a player.");
		cfg.addDefault("Overall.syntax", "&cInvalid usage. &7Correct Syntax&8: &e{syntax}");
		
		cfg.addDefault("Variable.loaded", "&aLOADED");
		cfg.addDefault("Variable.unloaded", "&cUNLOADED");
		
		cfg.addDefault("Error.world.null", "&cThat world does not exist and/or is not loaded.");
		cfg.addDefault("Error.world.not_in_container", "&cThat world does not exist in the WorldContainer.");
		cfg.addDefault("Error.exception.illegal_argument_exception", "&cIllegal arguments. Please check syntax.");
		
		cfg.addDefault("Command.world.list.pre_info", "&fAvailable worlds&7:");
		cfg.addDefault("Command.world.list.info", "&6- &e{world}");
		
		cfg.addDefault("Command.world.listContainer.info", "&6- &e{world} &7- {state}");
		
		cfg.addDefault("Command.world.unload.success", "&aSuccessfully &7unloaded world &a{world}&7.");
		cfg.addDefault("Command.world.unload.error", "&cCould not unload world &e{world}&c.");
		cfg.addDefault("Command.world.unload.target", "&7The world you were playing in was unloaded. You were moved to the default world.");
		
		cfg.addDefault("Command.world.reset.sender", "&aSuccessfully &7restored &a{world}&7.");
		cfg.addDefault("Command.world.reset.error.restore", "&cCould not restore &e{world} &cfrom today's backup.");
		cfg.addDefault("Command.world.reset.error.default_world", "&7Sorry, you are not able to reset the default worlds &eworld&7, &eworld_nether &7and &eworld_the_end&7.");
	
		cfg.addDefault("Command.world.tp.sender", "&aSuccessfully &7teleported towards the world &a{world}&7.");
	
		cfg.addDefault("Command.world.info.sender", "&7You currently are in the world &a{world}&7.");

		cfg.addDefault("Command.world.import.sender", "&aSuccessfully &7imported the world &a{world}&7.");
		cfg.addDefault("Command.world.import.error", "&cAn unexpected error occured while trying to import world &a{world}&7: &e{error}&c. See console for details.");
	
		cfg.addDefault("Command.world.create.success", "&aSuccessfully &7created world &a{world} &7with mode &a{mode} &7and structures &a{structures}&7.");
		cfg.addDefault("Command.world.create.error.already_exist", "&cThe world &e{world} &calready exists.");
	
		cfg.addDefault("Command.world.delete.success", "&aSuccessfully &7deleted world &a{world}&7.");
		cfg.addDefault("Command.world.delete.error", "&cCould not delete world &e{world}&c.");
		
		// !! SAVING !!
		cfg.options().copyDefaults(true);
    	// With copyDefaults on, the save writes the file's values plus every default, so a key
    	// removed by hand comes back with its default text.
    	try {
			cfg.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
