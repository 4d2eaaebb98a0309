// Stand-in for the Bukkit server API, not the real Bukkit: the blocks the shops use and a handful of items.
package org.bukkit;

public enum Material {
	AIR, WALL_SIGN, CHEST, STONE, DIRT, COBBLESTONE, DIAMOND, IRON_INGOT;

	/** The material of exactly this name, or null. */
	public static Material getMaterial(String name) {
		for (Material material : values()) {
			if (material.name().equals(name)) {
				return material;
			}
		}
		return null;
	}

	/** The material of this name in any case, or null. */
	public static Material matchMaterial(String name) {
		return getMaterial(name.toUpperCase());
	}
}
