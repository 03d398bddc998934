/*
 * Answers /worldmanager with two lines of plugin name, version, author and website, whatever the
 * arguments or sender.
 */
package at.lorrelia.worldmanager.command;

import at.lorrelia.worldmanager.WM;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;

public class WorldManagerCommand implements CommandExecutor
{

	/**
	 * INFORMATION COMMAND
	 */
	public WorldManagerCommand() {
		WM.getInstance().getCommand("worldmanager").setExecutor(this);
	}
	
	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
		
		String prefix = WM.getInstance().prefix;
		// Name and version are read from the plugin's description file at each call.
		PluginDescriptionFile pdf = WM.getInstance().getDescription();
		
		cs.sendMessage(prefix + "§7This server is running §a" + pdf.getName() + " §7version §e" + pdf.getVersion() + " §7by §aAlex Sample (Maker)");
		cs.sendMessage(prefix + "§7Website§6: §ehttps://www.author.example");

		return true;
		
	}

}
