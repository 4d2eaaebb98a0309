// Stand-in for the Bukkit server API, not the real Bukkit: a player logs in; after it the player is online.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {

	public PlayerLoginEvent(Player player) {
		super(player);
	}
}
