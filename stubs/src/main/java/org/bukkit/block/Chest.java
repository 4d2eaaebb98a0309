// Stand-in for the Bukkit server API, not the real Bukkit: a chest and its own items.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {

	Chest(Block block) {
		super(block);
	}

	/**
	 * Only this block's items here, where Bukkit gives a double chest's whole inventory.
	 */
	public Inventory getInventory() {
		return block.inventory;
	}
}
