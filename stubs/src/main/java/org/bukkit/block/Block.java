// Stand-in for the Bukkit server API, not the real Bukkit: a block of the world, with a sign's lines or a chest's items.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;

public class Block {

	private final int x, y, z;
	private Material type = Material.AIR;
	String[] lines;
	Inventory inventory;

	public Block(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Location getLocation() {
		return new Location(x, y, z);
	}

	public Material getType() {
		return type;
	}

	/** Places a new block of this type here: a sign is blank and a chest empty. */
	public void setType(Material type) {
		this.type = type;
		lines = new String[] { "", "", "", "" };
		inventory = new Inventory(27);
	}

	public BlockState getState() {
		if (type == Material.WALL_SIGN) {
			return new Sign(this);
		}
		return type == Material.CHEST ? new Chest(this) : new BlockState(this);
	}

	public boolean breakNaturally() {
		setType(Material.AIR);
		return true;
	}
}
