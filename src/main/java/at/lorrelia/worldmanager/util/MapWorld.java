/*
 * Kinds of world that createWorld can generate, each selecting its creator settings.
 */
package at.lorrelia.worldmanager.util;

public enum MapWorld {
	NORMAL,
	FLAT,
	VOID,
	NETHER,
	END;
}
