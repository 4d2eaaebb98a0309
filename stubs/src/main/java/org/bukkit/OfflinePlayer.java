// Stand-in for the Bukkit server API, not the real Bukkit: a player who has joined this server.
package org.bukkit;

public class OfflinePlayer {

	private final String name;

	public OfflinePlayer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
