// Stand-in for the Bukkit server API, not the real Bukkit: a view of a block; a sign's or chest's reads the block itself.
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {

	final Block block;

	BlockState(Block block) {
		this.block = block;
	}

	public Location getLocation() {
		return block.getLocation();
	}

	/** Nothing to write back: the state reads and changes the block itself. */
	public boolean update() {
		// Always true here, where Bukkit gives false if the block's type changed.
		return true;
	}
}
