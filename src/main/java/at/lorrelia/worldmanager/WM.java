/*
 * Plugin entry point: on enable it stores itself where other classes reach it through getInstance,
 * writes config defaults, then builds the message and world managers. Two config flags then
 * optionally back up and load worlds, with backup first when both are set. Commands are registered
 * and metrics started after that.
 */
package at.lorrelia.worldmanager;

import at.lorrelia.worldmanager.manager.MessageManager;
import at.lorrelia.worldmanager.manager.WorldManager;
import org.bstats.bukkit.Metrics;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class WM extends JavaPlugin
{
	private static WM main;
	public String prefix = "§8§l❘ §c§lW§7orld§c§lM§7anager §8❘ §f";
	
	public MessageManager messageManager;
	public WorldManager worldManager;
	
	@Override
	public void onEnable() {
		// Must be set first, because MessageManager's field initializers and both command
		// constructors call getInstance.
		main = this;
		
		// copyDefaults(true) followed by saveConfig writes missing default keys into the config
		// file.
		loadConfig();
		
		messageManager = new MessageManager();
		messageManager.loadMessages();

		worldManager = new WorldManager();
	
		// Backup worlds?
		if(getConfig().getBoolean("Settings.backup_on_server_start")) {
			messageManager.debug("Trying to backup all worlds due to config setting backup_on_server_start: true");
			worldManager.backupWorlds();
		}
		// Load worlds?
		if(getConfig().getBoolean("Settings.load_worlds_on_server_start")) {
			messageManager.debug("Trying to load all worlds due to config setting load_worlds_on_server_start: true");
			worldManager.loadWorlds();
		}
		
		StuffLoader.load();
		
		int pluginId = 0; // bStats plugin id
		new Metrics(this, pluginId);
		
		Bukkit.getConsoleSender().sendMessage("§f[" + getDescription().getName() + "] Plugin successfully enabled");
		super.onEnable();
	}
	
	@Override
	public void onDisable() {
		super.onDisable();
	}
	
	public static WM getInstance() {
		return main;
	}
	
	public void loadConfig() {
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

}
