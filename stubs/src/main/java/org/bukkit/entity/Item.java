// Stand-in for the Bukkit server: an entity kind.
package org.bukkit.entity;

public class Item extends Entity
{
}
