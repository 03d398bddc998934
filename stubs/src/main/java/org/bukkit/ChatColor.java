// Stand-in for the Bukkit server: colour codes of chat messages.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor
{
	/** Turns each altColorChar that comes before a colour or format code into the section sign. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return Pattern.compile(Pattern.quote("" + altColorChar) + "([0-9A-FK-ORXa-fk-orx])").matcher(textToTranslate)
			.replaceAll(m -> "\u00a7" + m.group(1).toLowerCase());
	}
}
