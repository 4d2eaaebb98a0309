/*
 * Runs a Bukkit plugin that keeps an integer money balance for each player name and lets players
 * trade items through signs. The `balances` map holds the live values, and they are copied to the
 * config under "Balance.<name>": enable loads them, login seeds missing ones, and quit, kick,
 * disable, every trade and every money command write them back and save. Chest-shop signs sit
 * above a chest and move items between the clicking player and the chest, and money between the
 * player and the owner named on the sign. Bracketed "[buy]"/"[sell]" signs trade with no chest and
 * no owner. Sign placement is checked first, and non-op non-owners cannot break or open shop
 * blocks.
 */
package valdevia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One object is both the plugin and its event listener, so every handler shares the same
 * `balances` map and the same config.
 */
public class economy_main extends JavaPlugin implements Listener {

	/**
	 * Keys are player names exactly as `getName()` returns them, plus the owner name read from a
	 * shop sign's last line. Trade, pay and balance code unboxes `get` results, so a name needs an
	 * entry before it is used; login gives one to each joining player.
	 */
	HashMap<String, Integer> balances = new HashMap<String, Integer>();
	/**
	 * Colour prefix put before every message the plugin sends.
	 */
	ChatColor cmds = ChatColor.GREEN;

	public void onEnable() {
		// Registering `this` is what makes the `@EventHandler` methods below receive events.
		getServer().getPluginManager().registerEvents(this, this);
		saveDefaultConfig();
		// Balances come from the config, not the map, at startup. Only names that already have a
		// "Balance." key are loaded; anyone else gets an entry at login.
		for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
			if (getConfig().contains("Balance." + player.getName())) {
				balances.put(player.getName(),
						getConfig().getInt("Balance." + player.getName()));
			}
		}
		// Online players are read again. A second `put` for a name loaded above stores the same
		// number, so the map ends up the same.
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (getConfig().contains("Balance." + player.getName())) {
				balances.put(player.getName(),
						getConfig().getInt("Balance." + player.getName()));
			}
		}
		// With no "Config.auto-update" key, no Updater is built. A true value passes `DEFAULT` and
		// a false value passes `NO_DOWNLOAD`.
		if (getConfig().contains("Config.auto-update")) {
			if (getConfig().getBoolean("Config.auto-update")) {
				new Updater(this, "economy-manager", this.getFile(),
						Updater.UpdateType.DEFAULT, true);
			} else {
				new Updater(this, "economy-manager", this.getFile(),
						Updater.UpdateType.NO_DOWNLOAD, true);
			}
		}
	}

	public void onDisable() {
		// Only online players are written here. Players who already left had their balance saved
		// at quit or kick, and every trade or payment also saves at once.
		for (Player player : Bukkit.getOnlinePlayers()) {
			getConfig().set("Balance." + player.getName(),
					balances.get(player.getName()));
		}
		saveConfig();
	}

	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent evt) {
		int value = 0;
		// An existing map entry is kept as it is, so a player who quits and rejoins in the same
		// session keeps the in-memory value without a config read.
		if (!balances.containsKey(evt.getPlayer().getName())) {
			if (getConfig()
					.contains("Balance." + evt.getPlayer().getName())) {
				value = getConfig().getInt(
						"Balance." + evt.getPlayer().getName());
			} else {
				// A first-time player gets "Config.starting_amount", which is written and saved at
				// once. For example, with a value of 100 the new name gets 100 in both the config
				// and the map. With the key missing, `getInt` returns 0.
				int amt = getConfig().getInt("Config.starting_amount");
				getConfig().set("Balance." + evt.getPlayer().getName(), amt);
				saveConfig();
				value = amt;
			}
			balances.put(evt.getPlayer().getName(), value);
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent evt) {
		// Copies the map value into the config and saves. The map entry stays, so the player's
		// next login skips the config.
		getConfig().set("Balance." + evt.getPlayer().getName(),
				balances.get(evt.getPlayer().getName()));
		saveConfig();
	}

	@EventHandler
	public void onPlayerKick(PlayerKickEvent evt) {
		// Kicks get the same save as quits.
		getConfig().set("Balance." + evt.getPlayer().getName(),
				balances.get(evt.getPlayer().getName()));
		saveConfig();
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent evt) {
		// `loc` is one Location object, and the neighbour branches below shift it in place with
		// add/subtract. Each branch shifts it once, which is safe only because at most one branch
		// runs. Their conditions use fresh `getLocation()` copies instead.
		Location loc = evt.getBlock().getLocation();
		// Breaking a sign: bracketed shop signs may be broken only by ops, and chest-shop signs
		// only by ops or by the player named on the sign's last line, ignoring case.
		if (evt.getBlock().getType() == Material.WALL_SIGN) {
			Sign sgn = (Sign) (loc.getBlock().getState());
			// Length above 3 keeps the `substring(0, 4)` calls from throwing. The bracketed test
			// runs first, though "[buy]" could never match the "buy" prefix test anyway.
			if (sgn.getLine(0).length() > 3) {
				if (sgn.getLine(0).equalsIgnoreCase("[buy]")
						|| sgn.getLine(0).equalsIgnoreCase("[sell]")) {
					if (!evt.getPlayer().isOp()) {
						evt.getPlayer().sendMessage(
								cmds + "You don't have permission to destroy this sign.");
						evt.setCancelled(true);
					}
				} else if (sgn.getLine(0).substring(0, 3)
						.equalsIgnoreCase("buy")
						|| sgn.getLine(0).substring(0, 4)
								.equalsIgnoreCase("sell")) {
					if (!evt.getPlayer().isOp()) {
						if (!evt.getPlayer().getName()
								.equalsIgnoreCase(sgn.getLine(3))) {
							evt.getPlayer()
									.sendMessage(
											cmds + "You don't have permission to destroy this sign.");
							evt.setCancelled(true);
						}
					}
				}
			}
		} else if (evt.getBlock().getType() == Material.CHEST) {
			// Breaking a chest is refused when a chest-shop sign sits directly above either half.
			// The `return` stops after the first refusal, so the message is sent once.
			for (Block chest : halves(evt.getBlock())) {
				if (chest.getLocation().add(0, 1, 0).getBlock().getType() == Material.WALL_SIGN) {
					Sign sgn = (Sign) (chest.getLocation().add(0, 1, 0).getBlock().getState());
					if (sgn.getLine(0).length() > 3) {
						if (sgn.getLine(0).substring(0, 3)
								.equalsIgnoreCase("buy")
								|| sgn.getLine(0).substring(0, 4)
										.equalsIgnoreCase("sell")) {
							if (!evt.getPlayer().isOp()) {
								if (!evt.getPlayer().getName()
										.equalsIgnoreCase(sgn.getLine(3))) {
									evt.getPlayer()
											.sendMessage(
													cmds + "You don't have permission to destroy this chest.");
									evt.setCancelled(true);
									return;
								}
							}
						}
					}
				}
			}
		} else if (evt.getBlock().getLocation().subtract(1, 0, 0).getBlock()
				.getType() == Material.WALL_SIGN) {
			Sign sgn = (Sign) (loc.subtract(1, 0, 0).getBlock().getState());
			if (sgn.getLine(0).length() > 3) {
				if (sgn.getLine(0).substring(0, 3).equalsIgnoreCase("buy")
						|| sgn.getLine(0).substring(0, 4)
								.equalsIgnoreCase("sell")) {
					if (!evt.getPlayer().isOp()) {
						if (!evt.getPlayer().getName()
								.equalsIgnoreCase(sgn.getLine(3))) {
							evt.getPlayer()
									.sendMessage(
											cmds + "You don't have permission to destroy this block.");
							evt.setCancelled(true);
						}
					}
				} else if (sgn.getLine(0).equalsIgnoreCase("[buy]")
						|| sgn.getLine(0).equalsIgnoreCase("[sell]")) {
					if (!evt.getPlayer().isOp()) {
						if (!evt.getPlayer().getName()
								.equalsIgnoreCase(sgn.getLine(3))) {
							evt.getPlayer().sendMessage(
									cmds + "You don't have permission to destroy this block.");
							evt.setCancelled(true);
						}
					}
				}
			}
		} else if (evt.getBlock().getLocation().subtract(0, 0, 1).getBlock()
				.getType() == Material.WALL_SIGN) {
			Sign sgn = (Sign) (loc.subtract(0, 0, 1).getBlock().getState());
			if (sgn.getLine(0).length() > 3) {
				if (sgn.getLine(0).substring(0, 3).equalsIgnoreCase("buy")
						|| sgn.getLine(0).substring(0, 4)
								.equalsIgnoreCase("sell")) {
					if (!evt.getPlayer().isOp()) {
						if (!evt.getPlayer().getName()
								.equalsIgnoreCase(sgn.getLine(3))) {
							evt.getPlayer()
									.sendMessage(
											cmds + "You don't have permission to destroy this block.");
							evt.setCancelled(true);
						}
					}
				} else if (sgn.getLine(0).equalsIgnoreCase("[buy]")
						|| sgn.getLine(0).equalsIgnoreCase("[sell]")) {
					if (!evt.getPlayer().isOp()) {
						evt.getPlayer().sendMessage(
								cmds + "You don't have permission to destroy this block.");
						evt.setCancelled(true);
					}
				}
			}
		} else if (evt.getBlock().getLocation().add(1, 0, 0).getBlock()
				.getType() == Material.WALL_SIGN) {
			Sign sgn = (Sign) (loc.add(1, 0, 0).getBlock().getState());
			if (sgn.getLine(0).length() > 3) {
				if (sgn.getLine(0).substring(0, 3).equalsIgnoreCase("buy")
						|| sgn.getLine(0).substring(0, 4)
								.equalsIgnoreCase("sell")) {
					if (!evt.getPlayer().isOp()) {
						if (!evt.getPlayer().getName()
								.equalsIgnoreCase(sgn.getLine(3))) {
							evt.getPlayer()
									.sendMessage(
											cmds + "You don't have permission to destroy this block.");
							evt.setCancelled(true);
						}
					}
				} else if (sgn.getLine(0).equalsIgnoreCase("[buy]")
						|| sgn.getLine(0).equalsIgnoreCase("[sell]")) {
					if (!evt.getPlayer().isOp()) {
						evt.getPlayer().sendMessage(
								cmds + "You don't have permission to destroy this block.");
						evt.setCancelled(true);
					}
				}
			}
		} else if (evt.getBlock().getLocation().add(0, 0, 1).getBlock()
				.getType() == Material.WALL_SIGN) {
			Sign sgn = (Sign) (loc.add(0, 0, 1).getBlock().getState());
			if (sgn.getLine(0).length() > 3) {
				if (sgn.getLine(0).substring(0, 3).equalsIgnoreCase("buy")
						|| sgn.getLine(0).substring(0, 4)
								.equalsIgnoreCase("sell")) {
					if (!evt.getPlayer().isOp()) {
						if (!evt.getPlayer().getName()
								.equalsIgnoreCase(sgn.getLine(3))) {
							evt.getPlayer()
									.sendMessage(
											cmds + "You don't have permission to destroy this block.");
							evt.setCancelled(true);
						}
					}
				} else if (sgn.getLine(0).equalsIgnoreCase("[buy]")
						|| sgn.getLine(0).equalsIgnoreCase("[sell]")) {
					if (!evt.getPlayer().isOp()) {
						evt.getPlayer().sendMessage(
								cmds + "You don't have permission to destroy this block.");
						evt.setCancelled(true);
					}
				}
			}
		}
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent evt) {
		// Only right-clicks on a block are handled. Left clicks and air clicks pass through
		// untouched.
		if (evt.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			if (evt.getClickedBlock().getType() == Material.CHEST) {
				// Opening a chest follows the breaking rule: a chest-shop sign above either half
				// limits it to ops and the sign's owner.
				for (Block chest : halves(evt.getClickedBlock())) {
					if (chest.getLocation()
							.add(0, 1, 0).getBlock().getType() == Material.WALL_SIGN) {
						Sign sgn = (Sign) (chest.getLocation()
								.add(0, 1, 0).getBlock().getState());
						if (sgn.getLine(0).length() > 3) {
							if (sgn.getLine(0).substring(0, 3)
									.equalsIgnoreCase("buy")
									|| sgn.getLine(0).substring(0, 4)
											.equalsIgnoreCase("sell")) {
								if (!evt.getPlayer().isOp()) {
									if (!evt.getPlayer().getName()
											.equalsIgnoreCase(sgn.getLine(3))) {
										evt.setCancelled(true);
										evt.getPlayer()
												.sendMessage(
														cmds + "You don't have permission to open this chest.");
										return;
									}
								}
							}
						}
					}
				}
			} else if (evt.getClickedBlock().getType() == Material.WALL_SIGN) {
				Sign sgn = (Sign) (evt.getClickedBlock().getState());
				if (sgn.getLine(0).length() > 3 && sgn.getLine(0).substring(0, 3).equalsIgnoreCase("buy")) {
					if (isInt(sgn.getLine(2).substring(1))) {
						Player ply = evt.getPlayer();
						int price = Integer.valueOf(sgn.getLine(2).substring(1));
						if (balances.get(ply.getName()) >= price) {
							if (isInt(sgn.getLine(0).substring(4))) {
								int amt = Integer.valueOf(sgn.getLine(0)
										.substring(4));
								Block blck = sgn.getLocation()
										.subtract(0, 1, 0).getBlock();
								// The stock chest must be directly below the sign, not merely next
								// to it.
								if (blck.getType() == Material.CHEST) {
									String trg = sgn.getLine(3);
									if (!(ply.getName().equalsIgnoreCase(trg))) {
										Chest chst = (Chest) blck.getState();
										if (Material.matchMaterial(sgn
												.getLine(1)) != null) {
											Material mtrl = Material.matchMaterial(sgn
													.getLine(1));
											int slot = 0, amount = 0;
											ItemStack[] contents = chst
													.getInventory().getContents();
											// Only the first stack of the material is used.
											// `amount` is set once and never added to. For
											// example, chest slots holding 10 and 20 stone with a
											// sign amount of 16: the first stack gives 10, the
											// loop goes on, the later stack is skipped because
											// `amount` is no longer 0, and the sale ends as "Out
											// of stock".
											for (int i = 0; i < contents.length; i++) {
												if (contents[i] != null
														&& contents[i]
																.getType() == mtrl) {
													if (amount == 0) {
														slot = i;
														amount = contents[i]
																.getAmount();
														if (amount >= amt) {
															break;
														}
													}
												}
											}
											if (amount >= amt) {
												int slt = -1;
												boolean empty = false;
												contents = ply.getInventory()
														.getContents();
												// Looks for a buyer stack of the same material that
												// can take the whole amount, reaching at most 64
												// after the add. A held stack of 50 plus 16 makes
												// 66, so it is skipped and an empty slot is used
												// instead. `firstEmpty` returns -1 when the
												// inventory is full.
												for (int i = 0; i < contents.length; i++) {
													if (contents[i] != null
															&& contents[i]
																	.getType() == mtrl
															&& contents[i]
																	.getAmount()
																	+ amt < 65) {
														slt = i;
														break;
													}
												}
												if (slt == -1) {
													empty = true;
													slt = ply.getInventory()
															.firstEmpty();
												}
												if (slt != -1) {
													// The chest stack is cleared when exactly used up;
													// otherwise it is replaced by a new stack built from
													// just the material and the remaining count.
													if (amount - amt == 0) {
														chst.getInventory()
																.clear(slot);
													} else {
														chst.getInventory()
																.setItem(
																		slot,
																		new ItemStack(
																				mtrl,
																				amount
																						- amt));
													}
													if (empty) {
														ply.getInventory()
																.setItem(
																		slt,
																		new ItemStack(
																				mtrl,
																				amt));
														ply.updateInventory();
													} else {
														ply.getInventory()
																.setItem(
																		slt,
																		new ItemStack(
																				mtrl,
																				ply.getInventory()
																						.getContents()[slt]
																						.getAmount()
																						+ amt));
														ply.updateInventory();
													}
													ply.sendMessage(cmds + "You bought "
															+ amt + " " + mtrl
															+ " for $" + price);
													// The buyer is debited from the map, while the
													// owner's new value is read from the config key
													// rather than the map. With buyer 100, price 30 and
													// owner config 50, the result is buyer 70 and owner
													// 80. Both values go to the map and the config, then
													// one save.
													int cp = balances.get(ply
															.getName())
															- price;
													int ct = getConfig().getInt(
															"Balance." + trg)
															+ price;
													balances.put(ply.getName(), cp);
													balances.put(trg, ct);
													getConfig()
															.set("Balance." + trg, ct);
													getConfig().set(
															"Balance."
																	+ ply.getName(),
															cp);
													saveConfig();
													return;
												} else {
													ply.sendMessage(cmds + "Out of space.");
													return;
												}
											} else {
												ply.sendMessage(cmds + "Out of stock.");
												return;
											}
										}
									} else {
										ply.sendMessage(cmds + "You can't buy something from yourself.");
									}
								} else {
									ply.sendMessage(cmds + "Could't find the chest.");
								}
							}
						} else {
							ply.sendMessage(cmds + "You need: $"
									+ (price - balances.get(ply.getName())) + " more");
						}
					}
				} else if (sgn.getLine(0).length() > 3 && sgn.getLine(0).substring(0, 4)
						.equalsIgnoreCase("sell")) {
					if (isInt(sgn.getLine(2).substring(1))) {
						Player ply = evt.getPlayer();
						int price = Integer.valueOf(sgn.getLine(2).substring(1));
						// Sell signs mirror the buy logic in the other direction. The owner named
						// on the sign's last line must hold the price in the map, items go from
						// the clicker to the chest, and `substring(5)` drops "sell ".
						if (balances.get(sgn.getLine(3)) >= price) {
							if (isInt(sgn.getLine(0).substring(5))) {
								int amt = Integer.valueOf(sgn.getLine(0)
										.substring(5));
								Block blck = sgn.getLocation()
										.subtract(0, 1, 0).getBlock();
								if (blck.getType() == Material.CHEST) {
									String trg = sgn.getLine(3);
									if (!(ply.getName().equalsIgnoreCase(trg))) {
										Chest chst = (Chest) blck.getState();
										if (Material.matchMaterial(sgn
												.getLine(1)) != null) {
											Material mtrl = Material.matchMaterial(sgn
													.getLine(1));
											int slot = 0, amount = 0;
											ItemStack[] contents = ply
													.getInventory().getContents();
											// Takes the clicker's first stack of the material,
											// with the same single-stack rule as the chest scan
											// above.
											for (int i = 0; i < contents.length; i++) {
												if (contents[i] != null
														&& contents[i]
																.getType() == mtrl) {
													if (amount == 0) {
														slot = i;
														amount = contents[i]
																.getAmount();
														if (amount >= amt) {
															break;
														}
													}
												}
											}
											if (amount >= amt) {
												int slt = -1;
												boolean empty = false;
												contents = chst.getInventory()
														.getContents();
												// Looks for a chest slot that can take the amount
												// without going above 64, falling back to the
												// chest's first empty slot.
												for (int i = 0; i < contents.length; i++) {
													if (contents[i] != null
															&& contents[i]
																	.getType() == mtrl
															&& contents[i]
																	.getAmount()
																	+ amt < 65) {
														slt = i;
														break;
													}
												}
												if (slt == -1) {
													empty = true;
													slt = chst.getInventory()
															.firstEmpty();
												}
												if (slt != -1) {
													if (amount - amt == 0) {
														ply.getInventory().clear(
																slot);
														ply.updateInventory();
													} else {
														ply.getInventory()
																.setItem(
																		slot,
																		new ItemStack(
																				mtrl,
																				amount
																						- amt));
														ply.updateInventory();
													}
													if (empty) {
														chst.getInventory()
																.setItem(
																		slt,
																		new ItemStack(
																				mtrl,
																				amt));
													} else {
														chst.getInventory()
																.setItem(
																		slt,
																		new ItemStack(
																				mtrl,
																				chst.getInventory()
																						.getContents()[slt]
																						.getAmount()
																						+ amt));
														chst.update();
													}
													ply.sendMessage(cmds + "You sold "
															+ amt + " " + mtrl
															+ " for $" + price);
													// The clicker is credited in the map and the owner's
													// config value is debited. Both are written to the
													// map and the config, then saved.
													int cp = balances.get(ply
															.getName())
															+ price;
													int ct = getConfig().getInt(
															"Balance." + trg)
															- price;
													balances.put(ply.getName(), cp);
													balances.put(sgn.getLine(3), ct);
													getConfig()
															.set("Balance." + trg, ct);
													getConfig().set(
															"Balance."
																	+ ply.getName(),
															cp);
													saveConfig();
													return;
												} else {
													ply.sendMessage(cmds + "Out of space.");
													return;
												}
											} else {
												ply.sendMessage(cmds + "Out of stock.");
												return;
											}
										}
									} else {
										ply.sendMessage(cmds + "You can't sell something from yourself.");
									}
								} else {
									ply.sendMessage(cmds + "Could't find the chest.");
								}
							}
						} else {
							ply.sendMessage(cmds + "You need: $"
									+ (price - balances.get(ply.getName())) + " more");
						}
					}
				} else if (sgn.getLine(0).equalsIgnoreCase("[buy]")) {
					String name = evt.getPlayer().getName();
					if (isInt(sgn.getLine(1))) {
						int amt = Integer.valueOf(sgn.getLine(1));
						if (isInt(sgn.getLine(3).substring(1))) {
							int price = Integer.valueOf(sgn.getLine(3)
									.substring(1));
							if (balances.get(name) >= price) {
								if (Material.matchMaterial(sgn.getLine(2)) != null) {
									Material mtrl = Material.matchMaterial(sgn
											.getLine(2));
									int slt = -1;
									boolean empty = false;
									ItemStack[] contents = evt.getPlayer()
											.getInventory().getContents();
									for (int i = 0; i < contents.length; i++) {
										if (contents[i] != null
												&& contents[i].getType() == mtrl
												&& contents[i].getAmount() + amt < 65) {
											slt = i;
											break;
										}
									}
									if (slt == -1) {
										empty = true;
										slt = evt.getPlayer().getInventory()
												.firstEmpty();
									}
									// When the buyer has no room, nothing changes and no message
									// is sent, but the method still returns.
									if (slt != -1) {
										if (empty) {
											evt.getPlayer()
													.getInventory()
													.setItem(
															slt,
															new ItemStack(mtrl,
																	amt));
											evt.getPlayer().updateInventory();
										} else {
											evt.getPlayer()
													.getInventory()
													.setItem(
															slt,
															new ItemStack(
																	mtrl,
																	evt.getPlayer()
																			.getInventory()
																			.getContents()[slt]
																			.getAmount()
																			+ amt));
											evt.getPlayer().updateInventory();
										}
										evt.getPlayer().sendMessage(cmds + "You bought "
												+ amt + " " + mtrl + " for $"
												+ price);
										int cp = balances.get(evt.getPlayer()
												.getName()) - price;
										balances.put(name, cp);
										getConfig().set("Balance." + name, cp);
										saveConfig();
									}
									return;
								}
							}
						}
					}
				} else if (sgn.getLine(0).equalsIgnoreCase("[sell]")) {
					String name = evt.getPlayer().getName();
					if (isInt(sgn.getLine(1))) {
						int amt = Integer.valueOf(sgn.getLine(1));
						if (isInt(sgn.getLine(3).substring(1))) {
							int price = Integer.valueOf(sgn.getLine(3)
									.substring(1));
							if (Material.matchMaterial(sgn.getLine(2)) != null) {
								Material mtrl = Material.matchMaterial(sgn
										.getLine(2));
								ItemStack[] contents = evt.getPlayer()
										.getInventory().getContents();
								int slot = -1;
								int amount = 0;
								for (int i = 0; i < contents.length; i++) {
									if (contents[i] != null
											&& contents[i].getType() == mtrl) {
										if (amount == 0) {
											slot = i;
											amount = contents[i].getAmount();
											if (amount >= amt) {
												break;
											}
										}
									}
								}
								// `slot` stays -1 when the player holds none of the material, so
								// the check fails before `amount` is compared.
								if (slot != -1 && amount >= amt) {
									if (amount - amt == 0) {
										evt.getPlayer().getInventory().clear(slot);
										evt.getPlayer().updateInventory();
									} else {
										evt.getPlayer()
												.getInventory()
												.setItem(slot,
														new ItemStack(mtrl, amount
																- amt));
										evt.getPlayer().updateInventory();
									}
									evt.getPlayer().sendMessage(cmds + "You sold " + amt + " "
											+ mtrl + " for $" + price);
									int cp = balances.get(evt.getPlayer().getName())
											+ price;
									balances.put(name, cp);
									getConfig().set("Balance." + name, cp);
									saveConfig();
								}
								return;
							}
						}
					}
				}
			}
		}
	}

	@EventHandler
	public void onSignChange(SignChangeEvent evt) {
		Player ply = evt.getPlayer();
		// Signs placed directly above a chest are checked as chest shops. Any sign that fails a
		// check is broken with `breakNaturally`, which drops it as an item.
		Block blck = evt.getBlock().getLocation().subtract(0, 1, 0).getBlock();
		if (blck.getType() == Material.CHEST) {
			if (!(evt.getLine(0).isEmpty())) {
				// `regionMatches` returns false for lines shorter than the prefix instead of
				// throwing. The "[" exclusion sends a bracketed line to the final else, so "[buy]"
				// above a chest is broken there.
				if (evt.getLine(0).regionMatches(true, 0, "buy", 0, 3)
						&& !evt.getLine(0).contains("[")) {
					if (!(evt.getLine(2).isEmpty())) {
						// The price line must be "$" followed by something `isInt` accepts.
						if (isInt(evt.getLine(2).substring(1))
								&& evt.getLine(2).substring(0, 1)
										.equalsIgnoreCase("$")) {
							try {
								// A line of exactly "buy" makes `substring(4)` throw. The catch
								// only reports "Unknown amount" and leaves the sign standing.
								if (isInt(evt.getLine(0).substring(4))) {
									if (Material.matchMaterial(evt.getLine(1)) != null) {
										evt.setLine(1, evt.getLine(1)
												.toUpperCase());
										// The owner line is always overwritten with the placing
										// player's name, so the creator owns the shop. The
										// material is stored upper-cased.
										evt.setLine(3, ply.getName());
										ply.sendMessage(cmds + "Chest Shop created");
									} else {
										evt.getBlock().breakNaturally();
										ply.sendMessage(cmds + "Unknown material '"
												+ evt.getLine(1) + "'");
									}
								} else {
									evt.getBlock().breakNaturally();
									ply.sendMessage(cmds + "Unknown amount '"
											+ evt.getLine(0).substring(4) + "'");
								}
							} catch (StringIndexOutOfBoundsException err) {
								ply.sendMessage(cmds + "Unknown amount");
							}
						} else {
							evt.getBlock().breakNaturally();
							ply.sendMessage(cmds + "Unknown price '"
									+ evt.getLine(2) + "'");
						}
					} else {
						evt.getBlock().breakNaturally();
						evt.getPlayer().sendMessage(cmds + "Missing arguments");
					}
				} else if (evt.getLine(0).regionMatches(true, 0, "sell", 0, 4)) {
					// The sell branch requires a non-empty price line whose text after the first
					// character is an int. It does not compare that first character against "$".
					if (!evt.getLine(2).isEmpty() && isInt(evt.getLine(2).substring(1))) {
						if (isInt(evt.getLine(0).substring(5))) {
							if (Material.matchMaterial(evt.getLine(1)) != null) {
								evt.setLine(1, evt.getLine(1).toUpperCase());
								evt.setLine(3, ply.getName());
								ply.sendMessage(cmds + "Chest Shop created");
							} else {
								evt.getBlock().breakNaturally();
								ply.sendMessage(cmds + "Unknown material '"
										+ evt.getLine(1) + "'");
							}
						} else {
							evt.getBlock().breakNaturally();
							ply.sendMessage(cmds + "Unknown amount '"
									+ evt.getLine(0).substring(5) + "'");
						}
					} else {
						evt.getBlock().breakNaturally();
						ply.sendMessage(cmds + "Unknown price '"
								+ evt.getLine(2) + "'");
					}
				} else {
					evt.getBlock().breakNaturally();
					ply.sendMessage(cmds + "If this sign is for a chest shop, the only supported types are Buy and Sell");
				}
			} else {
				evt.getBlock().breakNaturally();
				evt.getPlayer().sendMessage(cmds + "Missing arguments");
			}
		} else if (evt.getLine(0).regionMatches(true, 0, "buy", 0, 3)
				|| evt.getLine(0).regionMatches(true, 0, "sell", 0, 4)) {
			evt.getBlock().breakNaturally();
			evt.getPlayer().sendMessage(cmds + " No chest detected");
		} else if (evt.getPlayer().hasPermission("economy.unlimited")) {
			if (!(evt.getLine(0).isEmpty()) && !(evt.getLine(1).isEmpty())
					&& !(evt.getLine(2).isEmpty())) {
				if (evt.getLine(0).equalsIgnoreCase("[buy]")) {
					if (!evt.getLine(3).isEmpty() && isInt(evt.getLine(3).substring(1))) {
						try {
							if (isInt(evt.getLine(1))) {
								if (Material.matchMaterial(evt.getLine(2)) != null) {
									evt.setLine(2, evt.getLine(2)
											.toUpperCase());
									ply.sendMessage(cmds + "Unlimited Shop Created.");
								} else {
									evt.getBlock().breakNaturally();
									ply.sendMessage(cmds + "Unknown material '"
											+ evt.getLine(2) + "'");
								}
							} else {
								evt.getBlock().breakNaturally();
								ply.sendMessage(cmds + "Unknown amount '"
										+ evt.getLine(1) + "'");
							}
						} catch (StringIndexOutOfBoundsException err) {
							evt.getBlock().breakNaturally();
							ply.sendMessage(cmds + "Unknown amount");
						}
					} else {
						evt.getBlock().breakNaturally();
						ply.sendMessage(cmds + "Unknown price '"
								+ evt.getLine(3) + "'");
					}
				} else if (evt.getLine(0).equalsIgnoreCase("[sell]")) {
					if (!evt.getLine(3).isEmpty() && isInt(evt.getLine(3).substring(1))) {
						try {
							if (isInt(evt.getLine(1))) {
								if (Material.matchMaterial(evt.getLine(2)) != null) {
									evt.setLine(2, evt.getLine(2)
											.toUpperCase());
									ply.sendMessage(cmds + "Unlimited Shop Created.");
								} else {
									evt.getBlock().breakNaturally();
									ply.sendMessage(cmds + "Unknown material '"
											+ evt.getLine(2) + "'");
								}
							} else {
								evt.getBlock().breakNaturally();
								ply.sendMessage(cmds + "Unknown amount '"
										+ evt.getLine(1) + "'");
							}
						} catch (StringIndexOutOfBoundsException err) {
							evt.getBlock().breakNaturally();
							ply.sendMessage(cmds + "Unknown amount");
						}
					} else {
						evt.getBlock().breakNaturally();
						ply.sendMessage(cmds + "Unknown price '"
								+ evt.getLine(3) + "'");
					}
				}
			}
		} else if (evt.getLine(0).equalsIgnoreCase("[buy]")
				|| evt.getLine(0).equalsIgnoreCase("[sell]")) {
			evt.getBlock().breakNaturally();
			ply.sendMessage(cmds + "You don't have permission to put unlimited shop signs");
		}
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Non-player senders fall through to `false`, as does any unmatched name or failed check.
		// Bukkit then shows the command's usage.
		if (sender instanceof Player) {
			if (cmd.getName().equalsIgnoreCase("balance")) {
				sender.sendMessage(cmds + "Balance: $" + balances.get(sender.getName()));
				return true;
			} else if (cmd.getName().equalsIgnoreCase("pay")) {
				if (args.length == 2) {
					// The target must be online and named exactly. An unknown name ends with
					// `false` and no message.
					Player ptrgt = Bukkit.getPlayerExact(args[0]);
					if (ptrgt != null) {
						String trgt = ptrgt.getName();
						if (isInt(args[1])) {
							int amt = Integer.valueOf(args[1]);
							String sndr = sender.getName();
							int sndr_amt = balances.get(sndr);
							// a negative amount would move money from the target to the sender
							if (amt >= 0 && sndr_amt >= amt) {
								balances.put(sndr, sndr_amt - amt);
								balances.put(trgt, balances.get(trgt) + amt);
								getConfig().set("Balance." + sndr, balances.get(sndr));
								getConfig().set("Balance." + trgt, balances.get(trgt));
								saveConfig();
								ptrgt.sendMessage(cmds + sndr + " sent you $" + amt + ".");
								return true;
							}
						}
					}
				}
			} else if (cmd.getName().equalsIgnoreCase("gives")) {
				// Adds the given whole number to an online target's balance and saves it.
				// Arguments beyond the second are ignored.
				if (args.length > 1) {
					Player ptrgt = Bukkit.getPlayerExact(args[0]);
					if (ptrgt != null) {
						String trgt = ptrgt.getName();
						if (isInt(args[1])) {
							balances.put(trgt, balances.get(trgt) + Integer.valueOf(args[1]));
							getConfig().set("Balance." + trgt, balances.get(trgt));
							saveConfig();
							return true;
						}
					}
				}

			} else if (cmd.getName().equalsIgnoreCase("eco-update")) {
				if (args.length == 1) {
					// `Boolean.valueOf(String)` gives true only for "true", ignoring case, so any
					// other word takes the `NO_DOWNLOAD` path.
					if (Boolean.valueOf(args[0]) != null) {
						boolean update = Boolean.valueOf(args[0]);
						if (update == true) {
							Updater updater = new Updater(this,
									"economy-manager", this.getFile(),
									Updater.UpdateType.DEFAULT, true);
							if (updater.getResult() == Updater.UpdateResult.NO_UPDATE) {
								sender.sendMessage(cmds + "Your running the latest version of Economy Manager.");
							} else if (updater.getResult() == Updater.UpdateResult.SUCCESS) {
								sender.sendMessage(cmds + "Update found and saved, Plugin will be installed on next loaded on next restart/reload");
							}
						} else if (update == false) {
							Updater updater = new Updater(this,
									"economy-manager", this.getFile(),
									Updater.UpdateType.NO_DOWNLOAD, true);
							if (updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE) {
								sender.sendMessage(cmds + "There is a new update available.");
							}
						}
					}
					// Once exactly one argument is given, the command counts as handled whatever
					// the Updater result was.
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True exactly when `Integer.parseInt` accepts the text. It accepts a leading sign, so "-5"
	 * counts. Null, empty text and values outside the int range give false.
	 */
	public static boolean isInt(String s) {
		try {
			Integer.parseInt(s);
		} catch (final NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/** The chest and, when it is half of a double chest, the other half. */
	public static List<Block> halves(Block chest) {
		List<Block> halves = new ArrayList<Block>();
		// Tests the block itself and its four horizontal neighbours. A chest therefore lists
		// itself, and any chest touching it on a side is included too, so the loop callers run
		// checks the sign above each one.
		for (int[] side : new int[][] { { 0, 0 }, { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
			Block half = chest.getLocation().add(side[0], 0, side[1]).getBlock();
			if (half.getType() == Material.CHEST) {
				halves.add(half);
			}
		}
		return halves;
	}
}
