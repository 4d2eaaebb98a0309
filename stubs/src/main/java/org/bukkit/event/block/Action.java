// Stand-in for the Bukkit server API, not the real Bukkit: what a player does with a block.
package org.bukkit.event.block;

/**
 * Bukkit also has left-click, air-click and PHYSICAL actions.
 */
public enum Action {
	RIGHT_CLICK_BLOCK
}
