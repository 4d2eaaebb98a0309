// Stand-in for the Bukkit server API, not the real Bukkit: chat colours, written as Minecraft's colour codes.
package org.bukkit;

public enum ChatColor {
	GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
