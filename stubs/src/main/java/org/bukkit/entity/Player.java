// Stand-in for the Bukkit server API, not the real Bukkit: a player, whose messages go to the console.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends OfflinePlayer implements CommandSender {

	private final PrintStream out;
	private final Inventory inventory = new Inventory(36);
	private boolean op;

	public Player(String name, PrintStream out) {
		super(name);
		this.out = out;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** No plugin.yml declares a permission, so as on Bukkit an op has every one and nobody else has any. */
	public boolean hasPermission(String permission) {
		return op;
	}

	public void sendMessage(String message) {
		out.println("[" + getName() + "] " + message.replaceAll("\u00a7.", ""));
	}

	public Inventory getInventory() {
		return inventory;
	}

	/** Nothing to send: the console reads the inventory itself. */
	public void updateInventory() {
	}
}
