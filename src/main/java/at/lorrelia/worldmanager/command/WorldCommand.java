package at.lorrelia.worldmanager.command;

import at.lorrelia.worldmanager.WM;
import at.lorrelia.worldmanager.manager.MessageManager;
import at.lorrelia.worldmanager.manager.WorldManager;
import at.lorrelia.worldmanager.util.MapWorld;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /world: it checks the sender and permissions, then hands each subcommand to WorldManager
 * or Bukkit and answers with messages from MessageManager. Dispatch goes by argument count first
 * and then by the first argument, compared case-insensitively. Zero or one argument covers help,
 * list, listContainer and info. Two arguments cover tp, import, reset, delete and unload, and four
 * cover create. Any other count, or an unknown subcommand, shows help. Failures come back as chat
 * messages rather than as a false return.
 */
public class WorldCommand implements CommandExecutor
{

	public WorldCommand() {
		WM.getInstance().getCommand("world").setExecutor(this);
	}
	 
	/**
	 * Always returns true, so Bukkit never prints the command's usage text; for example "/world TP
	 * lobby" has two arguments and reaches the tp branch.
	 */
	@Override
	public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
		
		// All sub commands act on the sending player
		if(!(cs instanceof Player))
		{
			// The console is refused before anything else, so it cannot even see help.
			cs.sendMessage(WM.getInstance().messageManager.getNoConsoleMessage());
			return true;
		}
		
		Player p = (Player) cs;
		MessageManager mm = WM.getInstance().messageManager;
		WorldManager wm = WM.getInstance().worldManager;
		
		if(args.length == 0)
		{
			sendHelp(cs);
		}
		
		else if(args.length == 1) 
		{
			
			// /world list
			if(args[0].equalsIgnoreCase("list")) 
			{
				if(hasPermission(cs, "list")) 
				{
					wm.listWorlds(p);
				}
			}
			
			// /world listContainer
			else if(args[0].equalsIgnoreCase("listContainer")) 
			{
				if(hasPermission(cs, "listContainer")) 
				{
					wm.listWorldContainer(p);
				}
			}
			
			// /world info
			else if(args[0].equalsIgnoreCase("info")) 
			{
				if(hasPermission(cs, "info")) 
				{
					// Reports the world the player is standing in, not an argument.
					cs.sendMessage(mm.getMessage("Command.world.info.sender").replace("{world}", p.getWorld().getName()));
				}
			}
			
			// /world oder /world help OR invalid
			else{
				sendHelp(cs);
			}
			
		}

		else if(args.length == 2) 
		{
			
			// /world tp <world>
			if(args[0].equalsIgnoreCase("tp")) 
			{
				if(hasPermission(cs, "tp")) 
				{
					try
					{
						// Bukkit.getWorld returns null for a name that is not loaded. The spawn
						// lookup then throws, and the catch below reports Error.world.null.
						World w = Bukkit.getWorld(args[1]);
						p.teleport(w.getSpawnLocation());
						p.sendMessage(mm.getMessage("Command.world.tp.sender").replace("{world}", w.getName()));
					}
					catch(Exception ex) 
					{
						cs.sendMessage(mm.getMessage("Error.world.null"));
					}
				}
			}
			
			// /world import <world>
			else if(args[0].equalsIgnoreCase("import")) 
			{
				if(hasPermission(cs, "import")) 
				{
					// Check if it exist
					if(!wm.doesWorldExist(args[1]))
					{
						cs.sendMessage(mm.getMessage("Error.world.not_in_container"));
						return true;
					}
			
					try
					{
						// Runs only after doesWorldExist passed. Any exception, including one from
						// the success line's world lookup, ends in the error message, where
						// String.valueOf turns a null exception message into the text "null".
						wm.importWorld(args[1]);
						p.sendMessage(mm.getMessage("Command.world.import.sender").replace("{world}", Bukkit.getWorld(args[1]).getName()));
					}
					catch(Exception ex) 
					{
						ex.printStackTrace();
						p.sendMessage(mm.getMessage("Command.world.import.error")
							.replace("{world}", args[1])
							.replace("{error}", String.valueOf(ex.getMessage())));
					}
				}
			}
			
			// /world reset <world>
			else if(args[0].equalsIgnoreCase("reset")) 
			{
				if(hasPermission(cs, "reset")) 
				{
					// Check if it exist or is loaded
					if(!wm.doesWorldExist(args[1]))
					{
						cs.sendMessage(mm.getMessage("Error.world.not_in_container"));
						return true;
					}
					// A reset needs both the folder in the container and the world loaded.
					World w = Bukkit.getWorld(args[1]);
					if(w == null)
					{
						cs.sendMessage(mm.getMessage("Error.world.null"));
						return true;
					}
					
					// Exact, case-sensitive match on the three default world names; for example
					// "World" would not match "world".
					if(w.getName().equals("world") || w.getName().equals("world_nether") || w.getName().equals("world_the_end"))
					{ 
						cs.sendMessage(mm.getMessage("Command.world.reset.error.default_world"));
						return true;
					}
					
					// resetWorld reports failure through its return value, which selects the
					// restore error message.
					if(!wm.resetWorld(w))
					{
						cs.sendMessage(mm.getMessage("Command.world.reset.error.restore").replace("{world}", args[1]));
						return true;
					}
					cs.sendMessage(mm.getMessage("Command.world.reset.sender").replace("{world}", Bukkit.getWorld(args[1]).getName()));
				}
			}
			
			// /world delete <world>
			else if(args[0].equalsIgnoreCase("delete")) 
			{
				if(hasPermission(cs, "delete")) 
				{
					// Check if it exist
					if(!wm.doesWorldExist(args[1]))
					{
						cs.sendMessage(mm.getMessage("Error.world.not_in_container"));
						return true;
					}
					wm.deleteWorld(args[1]);	
					// The folder stays when the world could not be unloaded or deleted.
					if(wm.doesWorldExist(args[1]))
					{
						cs.sendMessage(mm.getMessage("Command.world.delete.error").replace("{world}", args[1]));
						return true;
					}
					cs.sendMessage(mm.getMessage("Command.world.delete.success").replace("{world}", args[1]));
				}
			}
			
			// /world unload <world>
			else if(args[0].equalsIgnoreCase("unload")) 
			{
				if(hasPermission(cs, "unload")) 
				{
					// Check if it exist
					if(!wm.doesWorldExist(args[1]))
					{
						cs.sendMessage(mm.getMessage("Error.world.not_in_container"));
						return true;
					}
					World w = Bukkit.getWorld(args[1]);
					if(w == null)
					{
						cs.sendMessage(mm.getMessage("Error.world.null"));
						return true;
					}
					// Success is judged afterwards by whether Bukkit still knows the world, not by
					// any return value.
					wm.unloadWorld(w);
					// Default worlds, and worlds the server refuses to unload, stay loaded.
					if(Bukkit.getWorld(args[1]) != null)
					{
						cs.sendMessage(mm.getMessage("Command.world.unload.error").replace("{world}", args[1]));
						return true;
					}
					cs.sendMessage(mm.getMessage("Command.world.unload.success").replace("{world}", args[1]));
				}
			}
			
			// /world <oder /world help> OR invalid
			else
			{
				sendHelp(cs);
			}
				
		}
		
		else if(args.length == 4)
		{
			
			// /world create <name> <mode> <structures>
			if(args[0].equalsIgnoreCase("create")) 
			{
				if(hasPermission(cs, "create")) 
				{
					String name = args[1];
					try
					{
						// valueOf throws IllegalArgumentException for an unknown mode, which leads
						// to the illegal-argument message. Boolean.parseBoolean never throws:
						// anything but "true" (in any case) gives false, e.g. "yes" gives false.
						MapWorld mw =  MapWorld.valueOf(args[2].toUpperCase());
						
						boolean structures = Boolean.parseBoolean(args[3]);
						
						// The name is checked against the container before createWorld runs, so an
						// existing name gives the already_exist message and nothing is created.
						if(!wm.doesWorldExist(name)) 
						{
							wm.createWorld(name, mw, structures);
							cs.sendMessage(mm.getMessage("Command.world.create.success").replace("{world}", name).replace("{mode}", mw.name()).replace("{structures}", structures+""));
						}
						else {
							cs.sendMessage(mm.getMessage("Command.world.create.error.already_exist").replace("{world}", name));
						}
					}
					catch(Exception ex) 
					{
						// Any exception in the block, including one thrown by createWorld, gives
						// this message.
						cs.sendMessage(mm.getMessage("Error.exception.illegal_argument_exception"));
					}
				}
			}
		
			// /world <oder /world help> OR invalid
			else
			{
				sendHelp(cs);
			}
		}
		
		else{
			sendHelp(cs);
		}
		
		return true;
	}
	
	/**
	 * Passes on either the wildcard node or the specific one. On failure it sends the
	 * no-permission message itself, naming the specific node (for example "tp" gives
	 * "WorldManager.command.tp"), so callers only need to skip their action.
	 */
	private boolean hasPermission(CommandSender cs, String perm) {
		if(cs.hasPermission("WorldManager.command.*") || cs.hasPermission("WorldManager.command." + perm)) {
			return true;
		}
		else {
			cs.sendMessage(WM.getInstance().messageManager.getNoPermissionMessage("WorldManager.command." + perm));
			return false;
		}
	}
	
	/**
	 * Help is itself permission-gated. Its lines come from "Messages.help" in the main config, not
	 * messages.yml; each line is prefixed and its & colour codes are translated, and the block is
	 * framed by blank lines.
	 */
	private void sendHelp(CommandSender cs) 
	{
		if(hasPermission(cs, "help")) 
		{
			String prefix = WM.getInstance().prefix;
			cs.sendMessage("");
			for(String msg : WM.getInstance().getConfig().getStringList("Messages.help")) {
				cs.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&',msg));
			}
			cs.sendMessage("");
		}
	}

}
