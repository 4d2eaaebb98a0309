// Stand-in for the Bukkit server API, not the real Bukkit: a stack of items of one material.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {

	private final Material type;
	private final int amount;

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		// Bukkit gives ItemStack{STONE x 2} instead.
		return type + " x" + amount;
	}
}
