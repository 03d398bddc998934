/*
 * Registers the plugin's two command executors; each constructor binds itself to its command.
 */
package at.lorrelia.worldmanager;

import at.lorrelia.worldmanager.command.WorldCommand;
import at.lorrelia.worldmanager.command.WorldManagerCommand;

public class StuffLoader
{
	public static void load() {
		new WorldManagerCommand();
		new WorldCommand();
		
	}
}
