// Stand-in for the Bukkit server API, not the real Bukkit: the static view of the running server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

	static Server server;

	public static Server getServer() {
		return server;
	}

	public static OfflinePlayer[] getOfflinePlayers() {
		return server.known.values().toArray(new OfflinePlayer[0]);
	}

	/**
	 * Returns a copy, where Bukkit gives an unmodifiable live view.
	 */
	public static Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(server.online);
	}

	public static Player getPlayerExact(String name) {
		for (Player player : server.online) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}
}
